/*
 * Builds and serves the in-memory action registry. Check handlers are found by an interface scan
 * and cached by model name. addApi then reflects over an annotated API class and turns each
 * annotated method into a ServiceApiData keyed by action id, with its parameter names, target
 * classes, check chains and DetailData converters. getApiData looks actions up at request time,
 * and getAllApiDefine renders the whole registry as JSON in one of two layouts.
 * initCheckHandlerCache must run before addApi, because check annotations are resolved against its
 * cache.
 */
package net.mitaren.j9.framework.core.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.annotation.ServiceApiParam;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.gateway.support.CheckHandler;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.servlet.JsonGateWayServlet;
import net.mitaren.j9.framework.util.ClassUtil;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.ResourceUtil;
import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.support.GateWayExtClassConvertHandler;

import org.slf4j.Logger;

public class GateWayCache {
	// 日志记录器
	private final static Logger logger = LogFactory
			.getLogger(GateWayCache.class);
	// action缓存
	public final static Map<String, ServiceApiData> ServiceApiCache = new ConcurrentHashMap<String, ServiceApiData>();
	// CheckHandler缓存
	private final static Map<String, CheckHandler> checkHandlerCache = new ConcurrentHashMap<String, CheckHandler>();
	// 匿名bean id前缀
	private final static String nullBeanIdPrefix = "";
	// action拆分标识
	private final static String defaultActionSplit = ".";
	// 默认参数名前缀
	private final static String defaultParamNamePrefix = "arg";
	
	/**
	 * Matches segments like len{1,20},notNull{x}: group 1 is the handler model name and group 2
	 * the raw argument list, with an optional comma after each segment.
	 */
	private final static Pattern checkParamRegx = Pattern.compile("(?:([\\w]*)\\{([\\w#_,]*)\\}[,]?)"); 
	@SuppressWarnings("rawtypes")
	private static Set<String> excludePermissionsValidation = new HashSet();
	static{
		excludePermissionsValidation.add("/.api");//不验证权限
		excludePermissionsValidation.add("time.now");//不验证权限
	}
	
	/**
	 * Exact string match only; there is no prefix or pattern matching.
	 */
	public static boolean isExclud(String actionId){
		return excludePermissionsValidation.contains(actionId);
	}
	
	/**
	 * Instantiates each class found implementing CheckHandler through its no-argument constructor
	 * and skips the interface itself. Handlers sharing a model name overwrite each other, so the
	 * last one found wins.
	 */
	@SuppressWarnings("rawtypes")
	public static void initCheckHandlerCache(String packageUrl) throws InstantiationException, IllegalAccessException{
		List<Class<CheckHandler>> classes = ResourceUtil.searchWithInterface(packageUrl, CheckHandler.class);
		CheckHandler handler = null;
		for (Class clazz : classes) {
			if(CheckHandler.class.equals(clazz)){
				continue;
			}
			handler = (CheckHandler)clazz.newInstance();
			String modelName = handler.getModelName();
			checkHandlerCache.put(modelName, handler);
		}
	}

	/**
	 * 解析api类，添加到缓存
	 */
	public static void addApi(Class<?> apiClass) {
		if (apiClass == null) {
			return;
		}
		// 获取类标识
		ServiceApi serviceApi = apiClass.getAnnotation(ServiceApi.class);
		if (serviceApi == null) {
			return;
		}
		// beanId defaults to the simple class name behind nullBeanIdPrefix, and generaName falls
		// back to beanId; generaName becomes the prefix of action ids.
		String generaName = serviceApi.generaName();
		String beanId = StringUtil.checkNullOrEmpty(serviceApi.beanId()) ? nullBeanIdPrefix
				+ apiClass.getSimpleName() : serviceApi.beanId();
		if (StringUtil.checkNullOrEmpty(generaName)) {
			generaName = beanId;
		}
		// 反射获取方法
		Method[] methods = apiClass.getMethods();
		if (methods != null) {
			for (Method method : methods) {
				ServiceApiMethod serviceApiMethod = method
						.getAnnotation(ServiceApiMethod.class);
				if (serviceApiMethod == null) {
					continue;
				}
				// 获取actionid
				String tempActionId = serviceApiMethod.actionName();
				String actionId = tempActionId;
				// The action name stands alone only when forceOnlyActionName is set and the name
				// is non-empty. Otherwise the id is generaName.actionName, or
				// generaName.methodName when the action name is empty. With generaName order and
				// method list this gives order.list.
				if (!serviceApiMethod.forceOnlyActionName()
						|| StringUtil.checkNullOrEmpty(tempActionId)) {
					actionId = generaName + defaultActionSplit
							+ (StringUtil.checkNullOrEmpty(tempActionId)?method.getName():tempActionId);
				}
				// 获取参数
				Type[] paramTypes = method.getGenericParameterTypes();
				// 对参数解析
				Annotation[][] paramAnnotationArr = method
						.getParameterAnnotations();
				String[] jsonParamNams = new String[paramTypes.length];
				Class<?>[] paramObjectClass = new Class<?>[paramTypes.length];

				CheckHandlerData[] checkDatas = new CheckHandlerData[paramTypes.length];
				GateWayExtClassConvertHandler[] saveDateExtClass = new GateWayExtClassConvertHandler[paramTypes.length];

				for (int i = 0; i < paramTypes.length; i++) {
					// 获取参数标识
					ServiceApiParam serviceApiParam = ClassUtil
							.findAnnotation(paramAnnotationArr[i],
									ServiceApiParam.class);
					// Unnamed parameters get positional names, so the second one is read from the
					// JSON key arg1.
					if (serviceApiParam == null
							|| StringUtil.checkNullOrEmpty(serviceApiParam
									.paramId())) {
						logger.debug("action:["+actionId+"] param ["+i+"] paramId is null.");
						jsonParamNams[i] = defaultParamNamePrefix+i;
					}else{
						jsonParamNams[i] = serviceApiParam.paramId();
					}
					if(serviceApiParam!=null && !StringUtil.checkNullOrEmpty(serviceApiParam.check())){
						checkDatas[i] = buildCheckHandlerData(serviceApiParam.check());
					}
					
					// An explicit paramClass wins and must load by name; otherwise the class is
					// derived from the generic declared type.
					String paramClass = serviceApiParam==null?null:serviceApiParam.paramClass();
					Class<?> pdClass=null;
					if (StringUtil.checkNullOrEmpty(paramClass)) {
						// 获取参数真实类型，如泛型
						Type pdType = paramTypes[i];
						// When both the declared type and its extracted type are DetailData, the
						// converter from the extracted type is the one kept.
						if(isSaveDataType(pdType)){
							saveDateExtClass[i] = getSaveDataInfo(pdType);
						}
						if (pdType != null) {
							Type extractType = ClassUtil.getExtractType(pdType);
							if (isSaveDataType(extractType)) {
								saveDateExtClass[i] = getSaveDataInfo(extractType);
							}
							pdClass = ClassUtil.getTypeClass(extractType);
							// Falls back to the raw class when no class can be derived from the
							// extracted type.
							if (pdClass == null && pdType instanceof Class) {
								pdClass = (Class<?>) pdType;
							}
						}
					} else {
						try {
							pdClass = Class.forName(paramClass);
						} catch (ClassNotFoundException e) {
							throw InfrastructureException.error("action:["
									+ actionId + "],param:[" + i + "],class:["
									+ paramClass + "]", e);
						}
					}
					paramObjectClass[i] = pdClass;
				}
				ServiceApiData apiData = new ServiceApiData(beanId, actionId,
						method, jsonParamNams, paramObjectClass,checkDatas,saveDateExtClass,serviceApiMethod.skipLog());
				// Such actions are also listed in JsonGateWayServlet.actionRemoteApi.
				if (serviceApiMethod.validityFilterOnly()) {
					JsonGateWayServlet.actionRemoteApi.add(actionId);
				}
				System.out.println(apiData);
				ServiceApiCache.put(actionId, apiData);
			}
		}
	}

	/**
	 * Maps the DetailData property names insertItems, deleteItems and modifyItems to the classes
	 * of type arguments 0, 1 and 2, leaving out any that resolve to null. Returns null for a
	 * non-parameterized type or when all three are null.
	 */
	private static GateWayExtClassConvertHandler getSaveDataInfo(Type type){
		if(type!=null && (type instanceof ParameterizedType)){
			ParameterizedType ptype = (ParameterizedType)type;
			Class<?> insert = ClassUtil.getTypeClass(ClassUtil.getExtractType(ptype, 0));
			Class<?> delete = ClassUtil.getTypeClass(ClassUtil.getExtractType(ptype, 1));
			Class<?> modify = ClassUtil.getTypeClass(ClassUtil.getExtractType(ptype, 2));
			if(insert!=null || delete!=null || modify!=null){
				Map<String, Class<?>> data = new ConcurrentHashMap<String, Class<?>>();
				if(insert!=null){
					data.put("insertItems", insert);
				}
				if(delete!=null){
					data.put("deleteItems", delete);
				}
				if(modify!=null){
					data.put("modifyItems", modify);
				}
				return new GateWayExtClassConvertHandler(data);
			}
		}
		return null;
	}
	
	private static boolean isSaveDataType(Type type){
		if(type!=null){
			if(DetailData.class.isAssignableFrom(ClassUtil.getTypeClass(type))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when the string has no matching segment. An unknown model name throws
	 * InfrastructureException, which aborts addApi at startup.
	 */
	private static CheckHandlerData buildCheckHandlerData(String checkString){
		Matcher matcher = checkParamRegx.matcher(checkString);
		CheckHandlerData checkHandlerData = null;
		while(matcher.find()){
			if(checkHandlerData==null){
				checkHandlerData = new CheckHandlerData();
			}
			String modelName = matcher.group(1);
			String checkParams = matcher.group(2);
			CheckHandler checkHandler = checkHandlerCache.get(modelName);
			if(checkHandler==null){
				throw InfrastructureException.error("handler["+modelName+"] not found.");
			}
			checkHandlerData.add(checkHandler, checkParams);
		}
		return checkHandlerData;
	}
	
	public static ServiceApiData getApiData(String actionId) {
		return ServiceApiCache.get(actionId);
	}

	/**
	 * Clears only the action registry; cached check handlers stay.
	 */
	public static void shutdown() {
		ServiceApiCache.clear();
	}

	private static Set<String> getApiKey() {
		return ServiceApiCache.keySet();
	}

	public final static int showApi_classFirst = 0;
	public final static int showApi_actionFirst = 1;

	/**
	 * Synchronized, so concurrent callers build their JSON one at a time. The registry itself is a
	 * ConcurrentHashMap, so actions added meanwhile may or may not appear. Any showType other than
	 * showApi_actionFirst falls back to the class-first layout.
	 */
	@SuppressWarnings("rawtypes")
	public synchronized static String getAllApiDefine(int showType) {
		Set<String> keySet = getApiKey();
		JsonObject json = new JsonObject();
		for (String actionId : keySet) {
			final ServiceApiData apiData = getApiData(actionId);
			switch (showType) {
			case showApi_classFirst:
				renderJsonClassFirst(json, apiData);
				break;
			case showApi_actionFirst:
				renderJsonActionFirst(json, apiData);
				break;
			default:
				renderJsonClassFirst(json, apiData);
				break;
			}
		}	
		
		return json.toString();
	}

	/**
	 * Produces {actionId:{method, class, paramData}}, reusing an existing node for the same
	 * action.
	 */
	private static void renderJsonActionFirst(final JsonObject json,
			final ServiceApiData apiData) {
		String actionId = apiData.getActionId();
		Method method = apiData.getInvoke();
		JsonObject actionJson = getAndCreateJsonNode(json, actionId);
		actionJson.addProperty("method", method.getName());
		actionJson.addProperty("class", method.getDeclaringClass().getName());
		addMethodParamJson(actionJson, apiData);
	}

	/**
	 * Produces {className:{method:{methodName:{actionId, paramData}}}}. Overloaded methods of one
	 * class share a name, so the last one rendered replaces the others.
	 */
	private static void renderJsonClassFirst(JsonObject json, ServiceApiData apiData) {
		Method method = apiData.getInvoke();
		JsonObject classJson = getAndCreateJsonNode(json, method
				.getDeclaringClass().getName());
		classJson = getAndCreateJsonNode(classJson, "method");
		JsonObject methodJson = new JsonObject();
		classJson.add(method.getName(), methodJson);
		methodJson.addProperty("actionId", apiData.getActionId());
		addMethodParamJson(methodJson, apiData);
	}

	/**
	 * Returns the child object under node, creating and attaching an empty one when the node is
	 * absent or JSON null.
	 */
	private static JsonObject getAndCreateJsonNode(JsonObject json, String node) {
		JsonElement jsonElement = json.get(node);
		JsonObject nodeJson = null;
		if (jsonElement == null || jsonElement.isJsonNull()) {
			nodeJson = new JsonObject();
			json.add(node, nodeJson);
		} else {
			nodeJson = jsonElement.getAsJsonObject();
		}
		return nodeJson;
	}
	
	@SuppressWarnings("rawtypes")
	private static void addExtractTypeJson(JsonObject methodJson,Class<?> extractTypeClass){
		if(extractTypeClass==null){
			return;
		}
		JsonObject fields = JsonUtil.classToJson(extractTypeClass);
		methodJson.add(extractTypeClass.getName(), fields);
	}

	/**
	 * Emits one {name: declared simple type} object per parameter, in order. It adds a field
	 * description of the resolved class only when that class differs from the declared type and
	 * the type is neither a Map nor primitive. A List<User> parameter thus also carries the fields
	 * of User under its full class name.
	 */
	@SuppressWarnings("rawtypes")
	private static void addMethodParamJson(JsonObject methodJson,
			ServiceApiData apiData) {
		Method method = apiData.getInvoke();
		String[] jsonParamNams = apiData.getJsonParamNams();
		Class<?>[] typeNames = method.getParameterTypes();
		Class[] paramObjectClass = apiData.getParamObjectClass();
		JsonArray paramArray = new JsonArray();
		for (int i = 0; i < jsonParamNams.length; i++) {
			JsonObject p = new JsonObject();
			String pName = jsonParamNams[i];
			Class<?> pType = typeNames[i];
			Class extractTypeClass = paramObjectClass[i];
			p.addProperty(pName, pType == null ? "default" : pType
					.getSimpleName());
			if (pType!=null && !pType.equals(extractTypeClass) && !Map.class.isAssignableFrom(pType)
					&& !ClassUtil.isPrimitive(pType)) {
				addExtractTypeJson(p, extractTypeClass);
			}
			paramArray.add(p);
		}
		methodJson.add("paramData", paramArray);
	}
}
