/*
 * Copies values from a request parameter map into a query condition map, converting each one with
 * ConvertUtil to a requested class. For each value written, applyConditionType records a Hibernate
 * type for its key in a per-target map stored under "condi_type_key__". findConditionType creates
 * that map on first use, and later calls reuse it. Other helpers split comma lists into typed
 * lists, prepare paging info under the flip flag key with a default size of 30, and filter a map
 * by key prefix.
 */
package net.mitaren.j9.framework.core.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class DbParamUtil {

    public static final String webSession = "webSessionFlag__";
    //翻页
    public static final String flipFlag = "webCtxFlipFlag__";

    /**
     * Matches "name[default]" anywhere in the key: group 1 is the name and group 2 the default,
     * made of word characters and = < >; for "status[1]" that gives status and "1".
     */
    private static final Pattern arrayRegex = Pattern.compile("\\s*(\\w*)\\s*\\[\\s*([\\w=<>]*)\\s*\\]");

    /**
     * Delegates with required set to true, so a missing key writes nothing.
     */
    @SuppressWarnings("rawtypes")
    public static void applyConditions(String paramsKey, String targetKey,Class clazz,Map<String,Object> params,Map<String,Object> target) {
        applyConditions(paramsKey,targetKey,clazz,params, target, true);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map<String, Type> findConditionType(Map params) {
        Map<String,Type> type = (Map<String,Type>) params.get("condi_type_key__");
        if(type==null){
            type = new HashMap<String,Type>();
            params.put("condi_type_key__",type);
        }
        return type;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void applyConditionType(Map params,String targetKey,Class clazz) {
        if(clazz==null){return ;}
        Map<String, Type> type = findConditionType(params);
        if(clazz==String.class){
            type.put(targetKey, StandardBasicTypes.STRING);
        }else if(clazz==Long.class){
            type.put(targetKey, StandardBasicTypes.LONG);
        }else if(clazz==Integer.class){
            type.put(targetKey, StandardBasicTypes.INTEGER);
        }else if(clazz==Double.class){
            type.put(targetKey, StandardBasicTypes.DOUBLE);
        }else if(clazz==Boolean.class){
            type.put(targetKey, StandardBasicTypes.BOOLEAN);
        }else if(clazz==Float.class){
            type.put(targetKey, StandardBasicTypes.FLOAT);
        }else if(clazz==Timestamp.class){
            type.put(targetKey, StandardBasicTypes.TIMESTAMP);
        }else if(Date.class.isAssignableFrom(clazz)){
            type.put(targetKey, StandardBasicTypes.DATE);
        }
        if(clazz!=null){
            params.put("condi_type_key__", type);
        }

    }

    @SuppressWarnings({"rawtypes" })
    public static void applyConditions(String paramsKey,String targetKey,Class clazz,
                                       Map<String, Object> params,Map<String,Object> target, boolean required) {
        // With required true a missing key is skipped; with required false the key is written
        // anyway, holding whatever ConvertUtil makes of null.
        if(!params.containsKey(paramsKey)){
            if(required){
                return;
            }
        }
        applyConditionType(target,targetKey,clazz);
        target.put(targetKey, ConvertUtil.convert(params.get(paramsKey), clazz));
    }


    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void applyConditions(String[] paramsKeyArray, String targetKey,Class clazz,
                                       Map<String, Object> params,Map<String,Object> target, boolean required) {
        List<Object> objects = new ArrayList<>();
        // Example with Integer, keys {"a[5]", "b"}, params {b="2"} and required true: a is
        // missing, so its default "5" is converted, and the result is an array of the two
        // converted values, 5 then 2.
        for(String paramsKey:paramsKeyArray){
            String defaultValue = null;
            // "key[default]" gives a default value for a missing parameter
            Matcher m = arrayRegex.matcher(paramsKey);
            if (m.find()) {
                paramsKey = m.group(1);
                defaultValue = m.group(2);
            }
            // With required false a missing key is left out of the array, but a present key whose
            // value is null still takes its default.
            if (!required&&!params.containsKey(paramsKey)) {
                continue;
            }else{
                Object object = params.get(paramsKey);
                if(object==null){
                    object = defaultValue;
                }
                objects.add(ConvertUtil.convert(object, clazz));
            }
        }
        applyConditionType(target,targetKey,clazz);
        target.put(targetKey, objects.toArray());
    }


    @SuppressWarnings({"rawtypes" })
    public static void applyCondiArray( String paramsKey, String targetKey,Class clazz,
                                        Map<String, Object> params,Map<String,Object> target) {
        // The value must be a String, since it is cast before splitting on commas; a missing key
        // writes nothing.
        if(!params.containsKey(paramsKey)){
            return;
        }
        Object object = params.get(paramsKey);
        applyConditionType(target,targetKey,clazz);
        target.put(targetKey, splitData((String)object, clazz,","));
    }

    /**
     * @param clz 指定类型
     * @param split 分隔符
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List splitData(String args, Class clz, String split) {
        List values =new ArrayList();
        if (StringUtil.checkNullOrEmpty(args)) {
            return values;
        } else {
            // String.split takes a regular expression, so a separator with regex meaning needs
            // escaping; trailing empty pieces are dropped, so "1,2," gives two values.
            String[] params = args.split(split);
            for (String param:params) {
                values.add(ConvertUtil.convert(param, clz));

            }
        }
        return values;
    }

    /**
     * 构建翻页参数
     */
    @SuppressWarnings("rawtypes")
    public static Map<String,Object> buildBaseConditions(Map<String,Object> params){
        // Returns a fresh map holding only the FlipInfo, or an empty map when there is none; a
        // missing size is set to 30 on the caller's own FlipInfo object.
        Map<String,Object> resultMap = new HashMap<>();
        FlipInfo flipInfo = (FlipInfo)params.get(DbParamUtil.flipFlag);
        if(flipInfo!=null){
            if(flipInfo.getSize()==null){
                flipInfo.setSize(30);
            }
            resultMap.put(DbParamUtil.flipFlag,flipInfo);
        }
        return resultMap;
    }

    @SuppressWarnings("rawtypes")
    public static FlipInfo getFlipInfo(Map flipPage) {
        // Never returns null, but a newly created FlipInfo is not stored back into the map.
        FlipInfo flipInfo = (FlipInfo) flipPage.get(DbParamUtil.flipFlag);
        if(flipInfo==null){
            flipInfo = new FlipInfo();
        }
        if(flipInfo.getSize()==null){
            flipInfo.setSize(30);
        }
        return flipInfo;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> filterMapDataWithPrefix(Map<K, V> entityData,String prefix) {
        Map<K, V> processData = new HashMap<K, V>();
        if (entityData != null) {
            Iterator<?> entityIt = entityData.entrySet().iterator();
            while (entityIt.hasNext()) {
                Entry<K, V> entry = (Entry<K, V>) entityIt.next();
                // Keys are compared by their string form; keys that give null are skipped, and
                // matching entries keep the original key object.
                String key = ConvertUtil.toString(entry.getKey());
                if (key == null) {continue;}
                if (key.startsWith(prefix)) {
                    processData.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return processData;
    }

}
