/*
 * Static helpers move property values between JavaBeans, maps and lists using reflection and
 * Spring's BeanUtils. getProperty and setProperty treat a Map as a set of keys and otherwise call
 * getters and setters found through ClassUtil. copyListBean and listToMap build on getProperty to
 * match beans by a key property. toBean and toBeans work the other way: they call each setter with
 * a value taken from a map and converted by ConvertUtil, and can report each assignment to a
 * BeanChangeHandler. toMap and toMapAllDataLv flatten an object by walking its getters or map
 * entries through assembly and fillDataWithHandler, which drive a FillFieldHandler; MapFillHandler
 * keeps a stack of open maps and lists so that nested values become nested maps and lists.
 */
package net.mitaren.j9.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.log.LogFactory;

import org.slf4j.Logger;
import org.springframework.beans.BeanUtils;

public abstract class BeanUtil
{

    /**
     * Receives the errors that setProperty and setPropertyWithCheck catch and swallow, so a failed
     * assignment shows up only in the log.
     */
    private final static Logger LOGGER = LogFactory.getLogger(BeanUtil.class);
    /**
     * 对象克隆 如果obj对象其中有一个属性没有实现序列化会产生异常
     * 
     * @param obj
     * @return
     */
    public final static Object byteClone(Object obj)
    {
        // Deep copy by a serialization round trip: obj is written to an in-memory buffer and read
        // back, so the returned graph shares no objects with obj. A NotSerializableException is an
        // IOException and lands in the IOException branch below. Every failure is rethrown as
        // InfrastructureException carrying only e.toString(), without the cause.
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        try
        {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // 将对象写入输出流
            oos.writeObject(obj);
            // Flushing before toByteArray pushes the object stream's buffered data into baos;
            // without it the bytes read back could be incomplete.
            oos.flush();
            byte[] bytes = baos.toByteArray();
            bais = new ByteArrayInputStream(bytes);
            // 创建一个ObjectInputStream，使用内存缓冲区数据作为输入
            ois = new ObjectInputStream(bais);
            // 返回从流中反序列化的对象
            return ois.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new InfrastructureException(e.toString());
        }
        catch (StreamCorruptedException e)
        {
            // Caught ahead of IOException, its superclass; the handling is the same either way.
            throw new InfrastructureException(e.toString());
        }
        catch (IOException e)
        {
            throw new InfrastructureException(e.toString());
        }
        finally
        {
            // Runs in finally so the streams are shut down whether the copy succeeds or throws.
            IOUtils.shutdownStream(baos);
            IOUtils.shutdownStream(oos);
            IOUtils.shutdownStream(ois);
            IOUtils.shutdownStream(bais);
        }
    }
    /**
     * 赋值实体对像值
     * 
     * @param target
     * @param source
     * @throws InfrastructureException
     */
    public static void copyBean(Object target, Object source) throws InfrastructureException
    {
        // Spring's copyProperties takes (source, target) while this method takes (target, source);
        // the swap here is what makes target receive source's values.
        BeanUtils.copyProperties(source, target);
    }
    /**
     * 赋值实体对像LIST中值
     * 
     * @param toList
     * @param fromList
     * @param entityClass
     * @throws InfrastructureException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void copyListBean(List toList, List fromList, Class entityClass) throws InfrastructureException
    {
        // A null solveKey means no matching: each bean in fromList is copied into a new
        // entityClass instance appended to toList.
        copyListBean(toList, fromList, null, entityClass);
    }
    /**
     * 赋值实体对像LIST中值
     * 
     * @param toList
     * @param fromList
     * @param solveKey
     * @param entityClass
     * @throws InfrastructureException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void copyListBean(List toList, List fromList, String solveKey, Class entityClass) throws InfrastructureException
    {
        // Merges fromList into toList. With a solveKey, toList is indexed by that property; a
        // fromList bean whose key matches an existing toList bean is copied onto it, otherwise a
        // new entityClass instance is created, appended and filled. Example with solveKey "id":
        // toList holds ids 1 and 2, fromList holds ids 2 and 3; the id-2 bean is updated in place
        // and a new id-3 bean is appended, giving three beans. entityClass needs an accessible
        // no-argument constructor; instantiation failures become InfrastructureException.
        try
        {
            // 为空跳过
            if (toList == null || fromList == null || fromList.size() == 0)
            {
                return;
            }

            // 作成键索引map
            Map map = null;
            if (solveKey == null)
            {
                map = null;
            }
            else
            {
                // The index is built once before the loop, and beans appended during the loop are
                // not added to it, so two fromList beans sharing a new key produce two new beans.
                // If toList holds duplicate keys, listToMap keeps the last one.
                map = listToMap(toList, solveKey);
            }

            // 循环处理赋值
            for (Object fromBean : fromList)
            {
                // 处理
                Object keyValue = null;
                if (solveKey == null)
                {
                    keyValue = null;
                }
                else
                {
                    // A fromBean whose key property is null or has no getter takes the
                    // new-instance path below.
                    keyValue = getProperty(fromBean, solveKey);
                }
                Object toBean = null;

                // 是否涉及键查询处理
                if (solveKey == null || keyValue == null)
                {
                    // 不存在旧值
                    toBean = entityClass.newInstance();
                    toList.add(toBean);

                }
                else
                {
                    // 存在旧值情况
                    if (map == null || map.size() == 0 || map.containsKey(keyValue) == false)
                    {
                        // 不存在旧值
                        toBean = entityClass.newInstance();
                        toList.add(toBean);
                    }
                    else
                    {
                        // 存在旧值
                        toBean = map.get(keyValue);
                    }
                }

                // 赋值
                BeanUtils.copyProperties(fromBean, toBean);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new InfrastructureException(e);
        }
        catch (InstantiationException e)
        {
            throw new InfrastructureException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取实体对像属性
     * 
     * @param bean,属性，对像
     * @return
     */
    @SuppressWarnings({ "rawtypes" })
    public static Object getProperty(Object bean, String property)
    {
        // A Map bean is read by exact key, where a missing key gives null. Any other bean is read
        // through a no-argument getter found by ClassUtil with the "get" prefix. If no getter
        // matches, the method returns null instead of failing, so a misspelled property looks the
        // same as a null value. Exceptions thrown by the getter are wrapped in
        // InfrastructureException, and a null bean is rejected.
        if (bean == null)
        {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class clazz = bean.getClass();
        if (bean instanceof Map)
        {
            return ((Map) bean).get(property);

        }
        else
        {
            Method method = ClassUtil.getMethodWithTypeNoException(clazz, property, new Class[] {}, "get");
            try
            {
                if (method == null)
                {
                    return null;
                }
                return method.invoke(bean);
            }
            catch (Exception e)
            {
                throw new InfrastructureException("从BEAN取值出错", e);
            }
        }
    }
    /**
     * 获取实体对像属性,忽略大小写
     * 
     * @param bean,属性，对像
     * @return
     */
    @SuppressWarnings({ "rawtypes" })
    public static Object getPropertyIgnoreCase(Object bean, String property)
    {
        // Same contract as getProperty, with a case-insensitive fallback when the exact lookup
        // yields nothing.
        if (bean == null)
        {
            throw new InfrastructureException("被取的对像为空。");
        }
        Class clazz = bean.getClass();
        if (bean instanceof Map)
        {
            Map map = (Map) bean;
            Object result = map.get(property);
            // A key that is present but maps to null also falls through to the scan. The scan can
            // then return null, or the value of another key that differs only in case.
            if (result != null)
            {
                return result;
            }
            //去map循环来取值，第一次都失败用忽略大小写来确认唯一
            Set entrySet = map.entrySet();
            // The first key that matches ignoring case wins. When a map has several such keys (for
            // example name and NAME), the choice depends on the map's iteration order.
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();)
            {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                if (property.equalsIgnoreCase((String)entry.getKey()))
                {
                    return entry.getValue();
                }
            }
            return null;
        }
        else
        {
            Method method = ClassUtil.getMethodWithTypeNoException(clazz, property, new Class[] {}, "get");
            try
            {
                if (method != null)
                {
                    return method.invoke(bean);
                }
                // Fallback scan over all public methods, inherited ones included, for a name equal
                // to "get" plus property ignoring case; for example property "username" matches
                // getUserName. The first match in getMethods() order is invoked with no arguments,
                // so a match that takes parameters ends in InfrastructureException.
                Method m[] = clazz.getMethods();
                String getterName = "get" + property;
                for (int i = 0; i < m.length; i++)
                {
                    Method method1 = m[i];
                    String methodName = method1.getName();
                    if (!methodName.equalsIgnoreCase(getterName))
                    {
                        continue;
                    }
                    return method1.invoke(bean);
                }
                return null;
            }
            catch (Exception e)
            {
                throw new InfrastructureException("从BEAN取值出错", e);
            }
        }
    }

    /**
     * 设置实体对像属性,出错不抛出
     * 
     * @param bean,属性，对像
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void setProperty(Object bean, String property, Object value)
    {

        // A null bean is ignored. A Map bean stores the pair even when value is null. For other
        // beans a null value is skipped entirely, because the setter is looked up from the value's
        // class.
        if (bean == null)
        {
            return;
        }
        Class clazz = bean.getClass();
        if (Map.class.isAssignableFrom(clazz))
        {

            ((Map) bean).put(property, value);
            return;
        }
        if (value == null)
        {
            return;
        }
        try
        {
            // The setter is looked up with value.getClass() as its parameter type. A missing
            // setter throws right here and is caught just below, so like every other failure it is
            // only logged.
            Method method = ClassUtil.getMethodWithTypeNoException(clazz, property, new Class[] { value.getClass() }, "set");
            if (method != null)
            {
                method.invoke(bean, value);
            }
            else
            {
                throw new InfrastructureException(clazz.getName() + "类中" + property + "属性没对应的get,set方法");
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
            return;
        }
    }

    /**
     * 设置实体对像属性
     * 
     * @param bean,属性，对像
     * @return
     */
    public static void setPropertyWithCheck(Object bean, String property, Object value)
    {
        // Unlike setProperty, the target type comes from the property's getter. value is passed
        // through ConvertUtil.convert to that type, and then the setter taking the same type is
        // invoked. The property therefore needs both a getter and a matching setter. A missing
        // getter or setter, a void getter, or a conversion or setter failure is logged, not
        // thrown. Null bean and Map handling match setProperty.
        if (bean == null)
        {
            return;
        }
        Class clazz = bean.getClass();
        if (Map.class.isAssignableFrom(clazz))
        {
            ((Map) bean).put(property, value);
            return;
        }
        if (value == null)
        {
            return;
        }
        try
        {
            // 从bean中取得属性值的类型
            Method g_method = ClassUtil.getMethodWithTypeNoException(clazz, property, new Class[0], "get");
            if (g_method != null)
            {
                // The getter's return type selects both the conversion target and the setter
                // overload; for example, a getter returning Integer selects the setter taking
                // Integer.
                Class propertytype = g_method.getReturnType();
                // void.class.getName() is "void", so this test catches a getter declared void.
                if (propertytype.getName().equals("void"))
                {
                    throw new InfrastructureException(clazz.getName() + "中" + g_method.getName() + "方法没有返回参数.");
                }
                // 进行类型转换
                Method method = ClassUtil.getMethodWithTypeNoException(clazz, property, new Class[] { propertytype }, "set");
                if (method != null)
                {
                    method.invoke(bean, ConvertUtil.convert(value, propertytype));
                }
                else
                {
                    throw new InfrastructureException(clazz.getName() + "类中" + property + "属性没对应的get,set方法");
                }
            }
            else
            {
                throw new InfrastructureException(clazz.getName() + "类，没找到" + property + "属性的get方法");
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * 将传入的list(只要支持方法 type getKey(bean)获取key)数据 转换成map数据
     * 
     * @param dataList
     * @param keyFieldName
     * @return
     */
    @SuppressWarnings("unused")
    public static <K, T> Map<K, T> listToMap(List<T> dataList, String keyFieldName)
    {
        // Delegates with no key conversion, so keys are used exactly as getProperty returns them.
        return listToMap(dataList, keyFieldName, null);
    }

    /**
     * 将传入的list(只要支持方法 type getKey(bean)获取key)数据 转换成map数据
     * 
     * @param dataList
     * @param keyFieldName
     * @param keyClass
     * @return
     */
    @SuppressWarnings("unused")
    public static <K, T> Map<K, T> listToMap(List<T> dataList, String keyFieldName, Class<?> keyClass)
    {
        // Keys come from each element's keyFieldName property via getProperty, or from the
        // element's list index when keyFieldName is null. A later element overwrites an earlier
        // one with an equal key, and a null list yields an empty map. Example: elements [a, b]
        // with a null keyFieldName give {0=a, 1=b}.
        Map<K, T> result = new HashMap<K, T>();
        if (dataList == null)
        {
            return result;
        }
        for (int i = 0; i < dataList.size(); i++)
        {
            T dataMap = dataList.get(i);
            K key = null;
            if (keyFieldName == null)
            {
                key = (K) new Integer(i);
            }
            else
            {
                key = (K) getProperty(dataMap, keyFieldName);
            }
            if (keyClass != null)
            {
                // Each key, including a null one, passes through ConvertUtil.convert to keyClass
                // before insertion, so equal converted keys also collapse to the last element.
                key = (K) ConvertUtil.convert(key, keyClass);
            }
            result.put(key, dataMap);
        }
        return result;
    }

    public static <T> T toBean(Map<String, Object> dataMap, Class<T> beanType)
    {
        // Creates a new beanType instance with no listener. Null map values leave their setters
        // uncalled, and keys are matched exactly, then in upper case, then ignoring case.
        return (T) toBean(dataMap, beanType, null, false, true);
    }

    public static <T> T toBean(Map<String, Object> dataMap, Class<T> beanType, BeanChangeHandler handler)
    {
        return (T) toBean(dataMap, beanType, handler, false, true);
    }

    /**
     * Here bean may be an existing instance, which is filled in place and returned, or a Class,
     * which is instantiated first.
     */
    public static Object toBean(Map<String, Object> dataMap, Object bean, BeanChangeHandler handler, boolean setNull)
    {
        return toBean(dataMap, bean, handler, setNull, true);
    }

    /**
     * 赋值Bean
     * 
     * @param dataMap
     * @param bean
     * @param handler
     * @param setNull
     * @param isKeyCase
     * @return
     * @throws InfrastructureException
     */
    @SuppressWarnings("rawtypes")
    public static Object toBean(Map<String, Object> dataMap, Object bean, BeanChangeHandler handler, boolean setNull, boolean isKeyCase)
    {
        // Visits every public method whose name starts with "set" and assigns it from dataMap. For
        // each name derived by ClassUtil.getPropertyName, the lookup order is: exact key, then the
        // upper-case key, then the first key equal ignoring case. When isKeyCase is false, the
        // upper-case key is read without a presence test, so the case-insensitive scan never runs
        // and an absent property counts as found with a null value. A null dataMap returns null.
        try
        {
            if (dataMap == null)
            {
                return null;
            }
            Object result = bean;
            Class beanType;
            if (bean instanceof Class)
            {
                beanType = (Class) bean;
                // A Class argument needs an accessible no-argument constructor; a failure from
                // newInstance is wrapped in the catch blocks below.
                result = beanType.newInstance();
            }
            else
            {
                beanType = result.getClass();
            }

            // method
            Method dtoMethods[] = beanType.getMethods();
            // 循环每个方法
            boolean isHandler = false;
            // The listener decision is made once per bean, before any setter runs; false disables
            // both callbacks for every property of this bean.
            if (handler != null && handler.isDoListen(result, beanType))
            {
                isHandler = true;
            }
            for (Method method : dtoMethods)
            {
                String mName = method.getName();
                // 判断是否是set方法
                String prefix = mName.substring(0, 3);
                if (prefix.equals("set"))
                {
                    // dto属性名称
                    String propertyName = ClassUtil.getPropertyName(mName, "set", false);
                    // 判断参数数据是否有值
                    Class paramsType[] = method.getParameterTypes();
                    boolean isHave = false;
                    Object data = null;
                    if (dataMap.containsKey(propertyName))
                    {
                        data = dataMap.get(propertyName);
                        isHave = true;
                    }
                    else if (dataMap.containsKey(propertyName.toUpperCase()) || !isKeyCase)
                    {
                        data = dataMap.get(propertyName.toUpperCase());
                        isHave = true;
                    }
                    else
                    {
                        // 忽略大小写查找第一个匹配的key
                        Iterator<String> iter = dataMap.keySet().iterator();
                        while (iter.hasNext())
                        {
                            String key = iter.next();
                            if (key.equalsIgnoreCase(propertyName))
                            {
                                isHave = true;
                                data = dataMap.get(key);
                                break;
                            }
                        }
                    }
                    // 属性被改变前触发
                    if (isHandler && isHave && handler != null)
                    {
                        // beforeChange fires whenever the key was found, even if the setter is
                        // then skipped because the value is null and setNull is false.
                        handler.beforeChange(result, beanType, data, propertyName);
                    }
                    // 判断值是否为空 并且不需要设置值
                    if (data != null || setNull)
                    {
                        // Setters with more or fewer than one parameter are skipped. With setNull
                        // true, a key that was not found also reaches here, and the setter
                        // receives ConvertUtil.convert(null, type) with no callback.
                        if (paramsType.length == 1)
                        {
                            // 填充值
                            method.invoke(result, ConvertUtil.convert(data, paramsType[0]));
                            // 属性被改变后触发
                            if (isHandler && isHave && handler != null)
                            {
                                // afterChange only follows an actual setter call for a key found
                                // in the map.
                                handler.afterChange(result, beanType, data, propertyName);
                            }
                        }
                    }
                }
            }
            return result;
        }
        catch (IllegalAccessException e)
        {
            // Reflection failures are wrapped in InfrastructureException, including exceptions
            // thrown inside a setter, which arrive as InvocationTargetException.
            throw new InfrastructureException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new InfrastructureException(e);
        }
        catch (InvocationTargetException e)
        {
            throw new InfrastructureException(e);
        }
        catch (InstantiationException e)
        {
            throw new InfrastructureException(e);
        }
    }

    /**
     * 转换集合成为Bean
     * 
     * @param dataList
     * @param beanType
     * @param handler
     * @param setNull
     * @return
     */
    public static <T> List<T> toBeans(List<Map<String, Object>> dataList, Class<T> beanType, BeanChangeHandler handler, boolean setNull)
    {
        // Uses isKeyCase true, so keys are matched exactly, then in upper case, then ignoring
        // case.
        return toBeans(dataList, beanType, handler, setNull, true);
    }

    /**
     * 转换集合成为Bean
     * 
     * @param dataList
     * @param beanType
     * @param handler
     * @param setNull
     * @param isKeyCase
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toBeans(List<Map<String, Object>> dataList, Class<T> beanType, BeanChangeHandler handler, boolean setNull, boolean isKeyCase)
    {
        // Creates one new beanType instance per map, in list order; a null map yields a null
        // entry, because toBean returns null for it.
        List<T> newDataList = new ArrayList<T>();

        for (Map<String, Object> d : dataList)
        {
            newDataList.add((T) toBean(d, beanType, handler, setNull, isKeyCase));
        }

        return newDataList;
    }

    /**
     * 赋值Map
     * 
     * @param bean
     * @param result
     *            结果map
     * @param isKeepNull
     *            是否保留空对象
     * @return
     */
    public static Map<String, Object> toMap(Object bean, Map result, boolean isKeepNull)
    {
        // Defaults: dates formatted as yyyy-MM-dd, no BigDecimal rounding (-1 is not above zero),
        // original key case, and non-scalar values stored as they are rather than expanded.
        return toMap(bean, result, isKeepNull, "yyyy-MM-dd", -1);
    }

    /**
     * 赋值Map
     * 
     * @param bean
     * @param result
     *            结果map
     * @param isKeepNull
     *            是否保留空对象
     * @return
     */
    public static Map<String, Object> toMap(Object bean, Map<String, Object> result, boolean isKeepNull, int decimalDigit)
    {
        return toMap(bean, result, isKeepNull, "yyyy-MM-dd", decimalDigit);
    }

    /**
     * 赋值Map
     * 
     * @param bean
     * @param result
     *            结果map
     * @param isKeepNull
     *            是否保留空对象
     * @return
     */
    public static Map<String, Object> toMap(Object bean, Map<String, Object> result, boolean isKeepNull, String dateFormat)
    {
        return toMap(bean, result, isKeepNull, dateFormat, -1);
    }

    /**
     * 赋值Map
     * 
     * @param bean
     * @param result
     *            结果map
     * @param isKeepNull
     *            是否保留空对象
     * @return
     */
    public static Map<String, Object> toMap(Object bean, Map<String, Object> result, boolean isKeepNull, String dateFormat, int decimalDigit)
    {
        // keyUpper false and isStringLv true, the values the shorter toMap overloads rely on.
        return toMap(bean, result, isKeepNull, dateFormat, decimalDigit, false, true);
    }

    /**
     * 初始化完整Map数据,不转换内部对像为String
     * 
     * @param bean
     * @param result
     * @param isKeepNull
     * @return
     */
    public static Map<String, Object> toMapAllDataLv(Object bean, Map result, boolean isKeepNull)
    {
        // Same defaults as toMap, except that isStringLv false makes nested objects, maps, arrays
        // and collections expand into nested maps and lists.
        return toMapAllDataLv(bean, result, isKeepNull, "yyyy-MM-dd", -1);
    }

    /**
     * 初始化完整Map数据,不转换内部对像为String
     * 
     * @param bean
     * @param result
     * @param isKeepNull
     * @param decimalDigit
     * @return
     */
    public static Map<String, Object> toMapAllDataLv(Object bean, Map<String, Object> result, boolean isKeepNull, int decimalDigit)
    {
        return toMapAllDataLv(bean, result, isKeepNull, "yyyy-MM-dd", decimalDigit);
    }

    /**
     * 初始化完整Map数据,不转换内部对像为String
     * 
     * @param bean
     * @param result
     * @param isKeepNull
     * @param dateFormat
     * @return
     */
    public static Map<String, Object> toMapAllDataLv(Object bean, Map<String, Object> result, boolean isKeepNull, String dateFormat)
    {
        return toMapAllDataLv(bean, result, isKeepNull, dateFormat, -1);
    }

    /**
     * 初始化完整Map数据,不转换内部对像为String
     * 
     * @param bean
     * @param result
     * @param isKeepNull
     * @param dateFormat
     * @param decimalDigit
     * @return
     */
    public static Map<String, Object> toMapAllDataLv(Object bean, Map<String, Object> result, boolean isKeepNull, String dateFormat, int decimalDigit)
    {
        // Differs from toMap only in the last flag.
        return toMap(bean, result, isKeepNull, dateFormat, decimalDigit, false, false);
    }

    /**
     * 赋值Map
     * 
     * @param bean
     * @param result
     *            结果map
     * @param isKeepNull
     *            是否保留空对象
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(Object bean, Map<String, Object> result, boolean isKeepNull, String dateFormat, int decimalDigit, boolean keyUpper, boolean isStringLv)
    {
        // A null result makes MapFillHandler create a new HashMap; otherwise entries go into the
        // caller's map, which is also what is returned. MapFillHandler.isChangeToString returns
        // false, so scalar properties keep their types apart from BigDecimal rounding. Scalar
        // items inside arrays and collections are still formatted as strings.
        MapFillHandler handler = new MapFillHandler(result);
        toAssembly(bean, handler, isKeepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
        return (Map<String, Object>) handler.getResult();
    }

    /**
     * 转换
     * 
     * @param bean
     * @param handler
     * @param keepNull
     * @param decimalDigit
     * @param keyUpper
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static FillFieldHandler toAssembly(Object bean, FillFieldHandler handler, boolean keepNull, String dateFormat, int decimalDigit, boolean keyUpper, boolean isStringLv)
    {
        // assembly does the walk. clear runs afterwards and, for MapFillHandler, drops the
        // level-tracking state but keeps the root, so getResult still returns the filled map.
        FillFieldHandler result = assembly(bean, handler, keepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
        //调用清理内存
        handler.clear();
        return result;
    }

    /**
     * 转换Bean
     * 
     * @param bean
     * @param result
     * @param isKeepNull
     * @param decimalDigit
     * @param keyUpper
     * @return
     */
    @SuppressWarnings("unchecked")
    private static FillFieldHandler assembly(Object bean, FillFieldHandler result, boolean isKeepNull, String dateFormat, int decimalDigit, boolean keyUpper, boolean isStringLv)
    {
        // A null bean adds nothing. A Map bean contributes every entry; any other bean contributes
        // the value of each public method that passes ClassUtil.isGetMethod. Values go into the
        // handler's current level, which the caller has already positioned.
        if (bean == null)
        {
            return null;
        }
        // 处理Map对像
        if (bean instanceof Map)
        {
            Map<String, Object> properties = (Map<String, Object>) bean;
            Set<Map.Entry<String, Object>> set = properties.entrySet();
            for (Map.Entry<String, Object> entry : set)
            {
                fillKeyValueToData(entry, isKeepNull, dateFormat, decimalDigit, result, keyUpper, isStringLv);
            }
        }
        else
        {
            Class<?> clazz = bean.getClass();

            Method methods[] = clazz.getMethods();

            for (int i = 0; i < methods.length; i++)
            {
                Method method = methods[i];
                // The modifiers must equal PUBLIC exactly, so public methods that are also final,
                // static, synchronized or native are skipped; getClass is one of them, and so is
                // any getter declared final.
                if (method.getModifiers() == Modifier.PUBLIC)
                {
                    fillFieldToData(clazz, method, bean, isKeepNull, dateFormat, decimalDigit, result, keyUpper, isStringLv);
                }
            }
        }
        return result;
    }

    /**
     * 填充key,value
     * 
     * @param entry
     * @param isKeepNull
     * @param result
     * @return
     */
    private static void fillKeyValueToData(Map.Entry<String, Object> entry, boolean isKeepNull, String dateFormat, int decimalDigit, FillFieldHandler result, boolean keyUpper, boolean isStringLv)
    {
        // Map keys are used directly as field names, with no getter-prefix removal.
        fillDataWithHandler(entry.getKey(), //
                entry.getValue(), //
                isKeepNull, //
                dateFormat, //
                decimalDigit, //
                result, //
                keyUpper, //
                isStringLv);
    }

    /**
     * 转换
     * 
     * @param value
     * @param dateFormat
     * @param decimal
     * @return
     */
    private static String toPrimitiveString(Class<?> clazz, Object value, String dateFormat, int decimal)
    {
        // java.sql.Date and Timestamp values are formatted with dateFormat. A BigDecimal is
        // rounded half-up to decimal places, has trailing zeros stripped and is printed without an
        // exponent. Anything else goes through ConvertUtil.toString. With decimal 2: 1.005 becomes
        // "1.01", 2.50 becomes "2.5" and 100 becomes "100".
        String result = null;
        if (Date.class.isAssignableFrom(clazz))
        {
            result = DateUtil.format((Date) value, dateFormat);
        }
        else if (Timestamp.class.isAssignableFrom(clazz))
        {
            result = DateUtil.format((Timestamp) value, dateFormat);
        }
        else if (BigDecimal.class.isAssignableFrom(clazz) && decimal > 0)
        {
            // The decimal > 0 test is what lets -1 mean no rounding; toPlainString keeps 1E+2 from
            // appearing after stripTrailingZeros.
            result = ((BigDecimal) value).setScale(decimal, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
        }
        else
        {
            result = ConvertUtil.toString(value);
        }

        return result;
    }

    private static Object toPrimitive(Class<?> clazz, Object value, String dateFormat, int decimal)
    {
        Object result = null;
        // Same rounding as toPrimitiveString, but the BigDecimal itself is returned. With decimal
        // 2, 100 becomes 1E+2 (scale -2) and 3.14159 becomes 3.14. Dates and other values pass
        // through unchanged.
        if (BigDecimal.class.isAssignableFrom(clazz) && decimal > 0)
        {
            result = ((BigDecimal) value).setScale(decimal, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        }
        else
        {
            result = value;
        }
        return result;
    }

    /**
     * 填充行
     * 
     * @param fieldName
     * @param data
     * @param result
     * @return
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void fillDataWithHandler(String fieldName, Object data, boolean isKeepNull, String dateFormat, int decimalDigit, FillFieldHandler result, boolean keyUpper, boolean isStringLv)
    {
        // Writes one field. A null value becomes a null entry only when isKeepNull is set. Values
        // that ClassUtil.isPrimitive accepts are stored directly, as strings if the handler asks
        // for that. Other values are stored as they are when isStringLv is true. When it is false,
        // arrays and collections open a list level and maps and other objects open a map level,
        // and assembly recurses into them. The nested structure is then attached by addChildLevel,
        // not by the put at the end.
        if (data != null)
        {
            Object value = null;
            Class<?> clazz = data.getClass();
            boolean isArray = clazz.isArray();
            boolean subPrimitive = ClassUtil.isPrimitive(clazz);
            if (subPrimitive)
            {
                // 只取值
                if (result.isChangeToString())
                {
                    value = toPrimitiveString(clazz, data, dateFormat, decimalDigit);
                }
                else
                {
                    value = toPrimitive(clazz, data, dateFormat, decimalDigit);
                }

            }
            else
            {
                if (isStringLv)
                {
                    value = data;
                }
                else
                {
                    if (isArray)
                    {
                        // For arrays, the component type decides whether the items are scalars.
                        clazz = clazz.getComponentType();
                        subPrimitive = ClassUtil.isPrimitive(clazz);
                    }

                    if (isArray)
                    {
                        // Null items are skipped even when isKeepNull is true. Each scalar item is
                        // appended to the list as a string; each other item first gets its own map
                        // through addCurLevel, and assembly then fills it.
                        result.addChildLevel(fieldName, true);
                        final int length = Array.getLength(data);
                        for (int i = 0; i < length; i++)
                        {
                            Object subdata = Array.get(data, i);
                            if (subdata != null)
                            {
                                if (subPrimitive)
                                {
                                    result.addPrimitiveData(fieldName, toPrimitiveString(clazz, subdata, dateFormat, decimalDigit));
                                }
                                else
                                {
                                    // 添加层级覆盖当前数据准备填值
                                    result.addCurLevel();
                                    // 递归取值
                                    assembly(subdata, result, isKeepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
                                }
                            }
                        }
                        // Closes the list level so that later fields go back into the enclosing
                        // map.
                        result.goParentLevel();
                    }
                    else
                    {
                        if (data instanceof Collection)
                        {
                            Collection listdata = (Collection) data;
                            result.addChildLevel(fieldName, true);
                            for (Object subdata : listdata)
                            {
                                if (subdata != null)
                                {
                                    // subPrimitive still reflects the collection's own class here,
                                    // so each item's runtime class decides, and one collection may
                                    // mix scalars and objects.
                                    if (subPrimitive || ClassUtil.isPrimitive(subdata.getClass()))
                                    {
                                        result.addPrimitiveData(fieldName, toPrimitiveString(subdata.getClass(), subdata, dateFormat, decimalDigit));
                                    }
                                    else
                                    {
                                        result.addCurLevel();
                                        assembly(subdata, result, isKeepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
                                    }
                                }
                            }
                            result.goParentLevel();
                        }
                        else if (data instanceof Map)
                        {
                            // Map values become nested maps under fieldName, and their entries
                            // arrive through fillKeyValueToData.
                            result.addChildLevel(fieldName, false);
                            assembly(data, result, isKeepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
                            result.goParentLevel();
                        }
                        else
                        {
                            // 对像
                            result.addChildLevel(fieldName, false);
                            assembly(data, result, isKeepNull, dateFormat, decimalDigit, keyUpper, isStringLv);
                            result.goParentLevel();
                        }
                    }
                }
            }
            if (value != null)
            {
                // keyUpper affects only keys written by put, for example name becomes NAME; the
                // names of nested maps and lists keep their case.
                result.put(keyUpper ? fieldName.toUpperCase() : fieldName, value);
            }
        }
        else
        {
            if (isKeepNull)
            {
                result.put(keyUpper ? fieldName.toUpperCase() : fieldName, null);
            }
        }
    }

    /**
     * 填充行
     * 
     * @param method
     * @param bean
     * @param result
     * @return
     */
    private static void fillFieldToData(Class<?> clazz, Method method, Object bean, boolean isKeepNull, String dateFormat, int decimalDigit, FillFieldHandler result, boolean keyUpper, boolean isStringLv)
    {
        // Only methods that ClassUtil.isGetMethod accepts are read. The key is the method name
        // with its prefix removed by ClassUtil.removeGSflag, and invocation failures are rethrown
        // with the method name in the message.
        if (ClassUtil.isGetMethod(method))
        {
            String methodName = method.getName();
            try
            {
                fillDataWithHandler(ClassUtil.removeGSflag(methodName), //
                        method.invoke(bean), //
                        isKeepNull, //
                        dateFormat, //
                        decimalDigit, //
                        result, //
                        keyUpper, //
                        isStringLv);
            }
            catch (IllegalAccessException e)
            {
                throw InfrastructureException.error(methodName + " invoke error", e);
            }
            catch (IllegalArgumentException e)
            {
                throw InfrastructureException.error(methodName + " invoke error", e);
            }
            catch (InvocationTargetException e)
            {
                throw InfrastructureException.error(methodName + " invoke error", e);
            }
            catch (SecurityException e)
            {
                throw InfrastructureException.error(methodName + " invoke error", e);
            }
        }
    }

    /**
     * A builder that assembly drives. put writes into the current level. addChildLevel opens a
     * nested map or list under a name and goParentLevel closes it, so calls to the two must pair
     * up. addCurLevel starts the next element of the open list, and addPrimitiveData appends a
     * scalar. isChangeToString asks for scalar values as strings, and clear runs once after the
     * walk.
     */
    public interface FillFieldHandler<V>
    {
        void put(String fieldName, Object data);

        V getResult();

        void addPrimitiveData(String fieldName, Object data);

        void addChildLevel(String fieldName, boolean isArray);

        void addCurLevel();

        void goParentLevel();

        boolean isChangeToString();

        void clear();
    }

    /**
     * Builds nested HashMaps and ArrayLists. curData is where put writes, parentData is the map to
     * return to, and stackData remembers older parents together with any open lists.
     */
    private static class MapFillHandler<V> implements FillFieldHandler<V>
    {

        @SuppressWarnings("unchecked")
        public MapFillHandler(V result)
        {
            super();
            // A null result starts a fresh HashMap; a given result is cast to a Map and filled in
            // place.
            if (result == null)
            {
                this.result = new HashMap<String, Object>();
            }
            else
            {
                this.result = (Map<String, Object>) result;

            }
            curData = this.result;
        }

        private Map<String, Object> result;
        /**
         * Null while a list level is open and no element map has been started yet.
         */
        private Map<String, Object> curData;
        /**
         * The map that goParentLevel makes current again; it is null until the first
         * addChildLevel.
         */
        private Map<String, Object> parentData;

        /**
         * Holds the parent map to restore for each addChildLevel, and a list level pushes its list
         * directly above that map.
         */
        private Stack<Object> stackData;

        @Override
        public void put(String fieldName, Object data)
        {
            curData.put(fieldName, data);
        }

        @Override
        public V getResult()
        {
            return (V) result;
        }

        @Override
        public void addChildLevel(String fieldName, boolean isArray)
        {
            // Blank level names are rejected, and so is a nested level opened inside a list that
            // has no current element.
            if (StringUtil.checkNullOrEmpty(fieldName)) throw InfrastructureException.error("level key is null");

            if (curData == null)
            {
                throw InfrastructureException.error("curData is null addChildLevel isList is true can't invoke addChildLevel");
            }

            if (stackData == null)
            {
                stackData = new Stack<Object>();
            }

            // Trace from the root: the stack becomes [root], parentData becomes root and curData
            // becomes the new child; goParentLevel then restores curData to root and pops root
            // back into parentData. For a list level the stack becomes [root, list], and curData
            // stays null until addCurLevel.
            stackData.add(parentData == null ? curData : parentData);
            parentData = curData;

            if (isArray)
            {
                curData = null;
                List<Object> data = new ArrayList<Object>();
                stackData.add(data);
                parentData.put(fieldName, data);
            }
            else
            {
                curData = new HashMap<String, Object>();
                // 放入上级数据中
                parentData.put(fieldName, curData);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void goParentLevel()
        {
            if (parentData != null)
            {
                curData = parentData;
            }

            if (stackData != null && stackData.size() > 0)
            {
                Object obj = stackData.pop();
                // A popped list marks a list level. The map pushed beneath it is the parent to
                // restore, so it is popped as well.
                if (obj instanceof List)
                {
                    parentData = (Map<String, Object>) stackData.pop();
                }
                else
                {
                    parentData = (Map<String, Object>) obj;
                }
            }
            else
            {
                parentData = null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void addCurLevel()
        {
            // Acts only inside an open list, where a new element map is appended to the list and
            // becomes curData. Outside a list it does nothing, so puts keep going into the current
            // map.
            if (stackData != null && stackData.size() > 0)
            {
                if (stackData.lastElement() instanceof Collection)
                {
                    curData = new HashMap<String, Object>();
                    ((Collection<Object>) stackData.lastElement()).add(curData);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void addPrimitiveData(String fieldName, Object data)
        {
            // Inside an open list the scalar is appended and fieldName is ignored. Otherwise it is
            // added to a list stored under fieldName in curData, which is created on first use. A
            // level must already have been opened so that stackData exists.
            if (stackData.lastElement() instanceof List)
            {
                ((List<Object>) stackData.lastElement()).add(data);
            }
            else
            {
                if (curData == null)
                {
                    throw InfrastructureException.error("addPrimitiveData error curData is null or stack data last element not instanceof list.");
                }
                List<Object> dataobj = (List<Object>) curData.get(fieldName);
                if (dataobj == null)
                {
                    dataobj = new ArrayList<Object>();
                    curData.put(fieldName, dataobj);
                }

                dataobj.add(data);
            }

        }

        @Override
        public boolean isChangeToString()
        {
            // false: scalar properties keep their own types, and only array and collection items
            // are formatted as strings by fillDataWithHandler.
            return false;
        }

        @Override
        public void clear()
        {
            // result is kept, so getResult still returns the root after the walk.
            stackData = null;
            curData = null;
            parentData = null;
        }

    }

    public static void copyData(Map<String, Object> from, String fromKey, Map<String, Object> to, String toKey)
    {
        copyData(from, fromKey, to, toKey, false);

    }

    public static void copyData(Map<String, Object> from, String fromKey, Map<String, Object> to, String toKey, boolean removeIfDo)
    {
        // Any null argument makes the call do nothing.
        if (toKey == null || fromKey == null || from == null || to == null)
        {
            return;
        }

        // A missing fromKey still creates toKey with a null value. With removeIfDo the source key
        // is removed afterwards, so if from and to are the same map and the keys are equal, the
        // entry ends up removed.
        to.put(toKey, from.get(fromKey));

        if (removeIfDo)
        {
            from.remove(fromKey);
        }
    }
    /**
     * 改变时监听处理
     */
    public static interface BeanChangeHandler
    {
        /**
         * Asked once per toBean call, with the bean and its class; returning false turns off both
         * callbacks for that bean.
         */
        @SuppressWarnings("rawtypes")
        public boolean isDoListen(Object bean, Class<?> clazz);

        /** 赋值前触发（key存在时触发，对应的值为null也会触发） */
        @SuppressWarnings("rawtypes")
        public void beforeChange(Object bean, Class<?> clazz, Object value, String key);

        /** 赋值后触发（setNull为true时key对应的值为null也会触发） */
        @SuppressWarnings("rawtypes")
        public void afterChange(Object bean, Class<?> clazz, Object value, String key);
    }
}
