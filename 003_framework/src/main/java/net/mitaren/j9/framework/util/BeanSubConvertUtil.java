/*
 * Converts a value, usually a Gson JsonElement, into a primitive-like value, a bean or a map.
 * beanSubToObject screens the input and passes JSON to converJsonDataControler, which picks one of
 * three handlers by target class. The bean and map handlers recurse into nested values, partly
 * through JsonUtil, carrying the ExtClassConvertHandler along so list element classes can be
 * looked up by property name.
 */
package net.mitaren.j9.framework.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.util.support.ExtClassConvertHandler;

public abstract class BeanSubConvertUtil {

	/**
	 * Passes the element's string form for JSON primitives and its JSON text otherwise, so an
	 * object or array reaches ConvertUtil as serialized text.
	 */
	protected final static JsonSubConverHandler primitiveHandler = new JsonSubConverHandler() {

		@Override
		public <T, O> T convertData(final JsonElement json,
				final Class<T> convertClass, final Class<O> dataClass,
				ExtClassConvertHandler handler) throws LogicException {
			return ConvertUtil.convert(json.isJsonPrimitive() ? json.getAsString() : json.toString(), convertClass);
		}
	};

	protected final static JsonSubConverHandler objectHandler = new JsonSubConverHandler() {

		@Override
		public <T,O> T convertData(JsonElement json, Class<T> convertClass,
				final Class<O> dataClass, ExtClassConvertHandler handler) throws LogicException {
			if (convertClass == null) {
				throw InfrastructureException
						.error("json object convert ClassType can't be empty");
			}
			JsonObject jsonobject = json.getAsJsonObject();
			// 返回结果
			T result = null;
			try {
				// Needs an accessible no-argument constructor; failures are rethrown as
				// LogicException below.
				result = convertClass.newInstance();
				// Only public methods accepted by ClassUtil.isSetMethod are used, with the JSON
				// key taken from ClassUtil.removeGSflag of the method name; missing or JSON-null
				// keys leave the bean's default value.
				for (Method method : convertClass.getMethods()) {
					if (ClassUtil.isSetMethod(method)) {
						String property = ClassUtil.removeGSflag(method
								.getName());
						JsonElement jsonItem = jsonobject.get(property);
						if (jsonItem != null && !jsonItem.isJsonNull()) {
							Object value=null;
							Type itype = method.getGenericParameterTypes()[0];
							Class iClass=ClassUtil.getTypeClass(itype);
							Class iTypeClass = ClassUtil.getTypeClass(ClassUtil.getExtractType(itype));
							if (ClassUtil.isPrimitive(iClass)) {
								String str = jsonItem.isJsonPrimitive()?jsonItem
										.getAsString():jsonItem
										.toString();
								value = ConvertUtil.convert(str, iClass);
							} else {
								// When the generic parameter type yields no element class for a
								// List setter, the handler supplies one keyed by the property
								// name.
								if(iTypeClass == null && handler!=null && List.class.isAssignableFrom(iClass)) {
									iTypeClass = handler.getExtClass(property);
								}
								//集合子泛型实例
								value = JsonUtil.toObject(jsonItem, iClass, iTypeClass,handler);
							}
							if (value != null) {
								method.invoke(result, value);
							}
						}
					}
				}
			} catch (InstantiationException e) {
				throw LogicException.error("jsonsub convert:", e);
			} catch (IllegalAccessException e) {
				throw LogicException.error("jsonsub convert:", e);
			} catch (IllegalArgumentException e) {
				throw LogicException.error("jsonsub convert:", e);
			} catch (InvocationTargetException e) {
				throw LogicException.error("jsonsub convert:", e);
			}
			return result;
		}

	};

	protected final static JsonSubConverHandler mapHandler = new JsonSubConverHandler() {
		@Override
		public <T, O> T convertData(final JsonElement json,
				final Class<T> convertClass, final Class<O> dataClass, final ExtClassConvertHandler handler)
				throws LogicException {
			if(json == null) {
				return null;
			}
			Map<String, Object> result = new HashMap<String, Object>();
			JsonObject jsonObject = checkJsonObject(json);
			Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
			// Every key is kept; JSON nulls are stored as null, primitives go through the String
			// conversion, and arrays go through JsonUtil.toObjects.
			for(Map.Entry<String, JsonElement> entry : set) {
				JsonElement item = entry.getValue();
				Object value = null;
				if(item != null && !item.isJsonNull()) {
					if(item.isJsonPrimitive()) {
						value = primitiveHandler.convertData(item, String.class,null,handler);
						
					} else if(item.isJsonArray()) {
						value = JsonUtil.toObjects(item,null,handler);
					} else {
						if(dataClass != null) {
							value = objectHandler.convertData(item, dataClass,null,handler);
						} else {
							// Reached only when dataClass is null, and the recursion passes null
							// again, so {"a":{"b":1}} gives a map whose "a" value is itself a map.
							value = mapHandler.convertData(item, null, null, handler);
						}
					}
				}
				result.put(entry.getKey(), value);
			}
			return (T)result;
		}
	};

	/**
	 * Any element that is not a JSON object fails here with InfrastructureException, so a Map
	 * target given an array or primitive is refused.
	 */
	private static JsonObject checkJsonObject(final JsonElement json){
		if (!json.isJsonObject()) {
			throw InfrastructureException.error("Parameter passing errors");
		}
		return json.getAsJsonObject();
	}

	/**
	 * A null or JSON-null element yields null before any class check; otherwise primitive-like
	 * classes win first, then Map types, then everything else as a bean, and dataClass reaches
	 * only the map handler.
	 */
	protected static <T, O> T converJsonDataControler(final JsonElement json,
			final Class<T> convertClass, final Class<O> dataClass, final ExtClassConvertHandler handler)
			throws LogicException {
		// json空返回空值
		if (json == null || json.isJsonNull()) {
			return null;
		}
		//convert => object bean json
		if(ClassUtil.isPrimitive(convertClass)) {
			return primitiveHandler.convertData(json, convertClass, null,handler);
		} else if (Map.class.isAssignableFrom(convertClass)) {
			return mapHandler.convertData(json, convertClass, dataClass, handler);
		}
		return objectHandler.convertData(json, convertClass, null, handler);
	}

	/**
	 * List targets are refused before anything else; null data, and non-JSON data whose beanType
	 * is not primitive-like, both return null.
	 */
	public static <T, O> T beanSubToObject(Object data, Class<T> beanType, Class<O> dataClass, ExtClassConvertHandler handler)
			throws LogicException {
		if (data == null) {
			return null;
		}
		// 验证结果类型不能为List类型
		if(beanType!= null && List.class.isAssignableFrom(beanType)) {
			throw InfrastructureException.error("beanSubToObject only support bean or map or primitive.");
		}
		// JSON格式转换成对象
		if (data instanceof JsonElement) {
			return converJsonDataControler((JsonElement) data, beanType,dataClass, handler);
		}
		//原子类实现
		if(ClassUtil.isPrimitive(beanType)) {
			return ConvertUtil.convert(data, beanType);
		}
		return null;
	}

	public static interface JsonSubConverHandler {

		<T, O> T convertData(final JsonElement json,
				final Class<T> convertClass, final Class<O> dataClass, final ExtClassConvertHandler handler)
				throws LogicException;

	}

}
