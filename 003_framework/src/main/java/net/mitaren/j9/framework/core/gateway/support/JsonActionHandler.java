/*
 * Turns JSON request text into service-method arguments, turns service results back into JSON, and
 * formats failures as JSON error messages. getBuildObject parses a request, then its actionId,
 * encrypt and errorDetail fields are read. getParam maps its "data" node onto method parameters,
 * using the parameter names, element classes, per-parameter checks and converters held in
 * ServiceApiData. explainResult wraps every non-null result under a "result" object, and
 * buildErrorMsg builds an object with errorId, errorTime and an errorMsg array filled by walking
 * the exception's cause chain.
 */
package net.mitaren.j9.framework.core.gateway.support;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.bean.ServiceApiResult;
import net.mitaren.j9.framework.core.exception.GateWayException;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.core.exception.ResultBuildException;
import net.mitaren.j9.framework.core.gateway.ActionHandler;
import net.mitaren.j9.framework.core.gateway.CheckHandlerData;
import net.mitaren.j9.framework.core.gateway.ServiceApiData;
import net.mitaren.j9.framework.util.ClassUtil;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.support.GateWayExtClassConvertHandler;

import org.hibernate.JDBCException;
import org.hibernate.exception.SQLGrammarException;

public class JsonActionHandler<T extends JsonElement> implements ActionHandler<T> {

	/**
	 * <p>
	 * Description:根据传人参数，创建对象
	 * </p>
	 * 
	 * @param jsonData
	 * @return
	 * @throws ParamBuildException
	 */
	@SuppressWarnings("unchecked")
	public T getBuildObject(String jsonData) throws ParamBuildException {
		// Empty or null input yields an empty JSON object instead of a parse failure, so later
		// field reads still have an object to work on.
		if (StringUtil.checkNullOrEmpty(jsonData)) {
			return (T)new JsonObject();
		} else {
			return (T)JsonUtil.parserJson(jsonData);
		}
	}

	/**
	 * <p>
	 * Description: 获取Action名称
	 * </p>
	 * 
	 * @param actionHandlerObj
	 * @return
	 */
	public String getActionid(T actionHandlerObj) {
		return JsonUtil.getString(actionHandlerObj.getAsJsonObject(), "actionId");
	}

	public Object[] getParam(Class<?>[] cs, ServiceApiData serviceApiData, T data) throws ParamBuildException {
		// Only the top-level "data" member feeds parameter binding; it may be absent, an object,
		// an array or a single primitive.
		return buildInvokeParam(cs, serviceApiData, data.getAsJsonObject().get("data"));
	}

	public String explainResult(ServiceApiResult serviceApiResult) throws ResultBuildException {
		if (serviceApiResult == null) {
			return null;
		}
		try {
			// Output shape is {"result":{key:value,...}}; keys whose value is null are left out
			// entirely.
			JsonObject jsonObject = new JsonObject();
			JsonObject rootJson = new JsonObject();
			jsonObject.add("result", rootJson);
			Set<String> keys = serviceApiResult.getResultKeys();
			for (String key : keys) {
				Object ret = serviceApiResult.getResult(key);
				if (ret == null) {
					continue;
				}
				if (ret instanceof Collection<?>) {
					rootJson.add(key, JsonUtil.toJsonSAllDataLv((Collection<?>) ret));
				} else {
					// Values whose class ClassUtil treats as primitive are written as JSON string
					// values built by ConvertUtil.toString, not as JSON numbers or booleans; other
					// objects are serialized in full by JsonUtil.
					if (ClassUtil.isPrimitive(ret.getClass())) {
						rootJson.add(key, new JsonPrimitive(ConvertUtil.toString(ret)));
					} else {
						rootJson.add(key, JsonUtil.toJsonAllDataLv(ret));
					}
				}
			}
			return jsonObject.toString();
		} catch (LogicException e) {
			// Conversion failures surface as a ResultBuildException wrapping the LogicException.
			throw ResultBuildException.error("result explain error", e);
		}
	}

	public String getPassWord(T actionHandlerObj) {
		return JsonUtil.getString(actionHandlerObj.getAsJsonObject(), "encrypt");
	}

	public Boolean getErrorDetail(T actionHandlerObj) {
		return JsonUtil.getBoolean(actionHandlerObj.getAsJsonObject(), "errorDetail");
	}

	public GateWayServletResult buildErrorMsg(Exception e, String resultEncode, String errorId) {
		String jsonMsg = buildErrorJson(e, errorId);
		// The error JSON is paired with the requested result encoding, and setError(true) marks it
		// apart from a normal reply.
		GateWayServletResult result = new GateWayServletResult(jsonMsg, resultEncode);
		result.setError(true);
		return result;
	}

	private static String buildErrorJson(Exception e, String errorId) {
		JsonObject errorRoot = new JsonObject();
		errorRoot.addProperty("errorId", errorId);
		// errorTime is the current time formatted as yyyy-MM-dd HH:mm:ss.
		errorRoot.addProperty("errorTime", ConvertUtil.convert(new Date(), String.class, "yyyy-MM-dd HH:mm:ss"));
		errorRoot.add("errorMsg", buildErrorMsgJson(e));
		return errorRoot.toString();
	}

	private static void addJsonArray(JsonArray jsonArray, String data) {
		jsonArray.add(new JsonPrimitive(data));
	}

	/**
	 * Maps the data node onto method parameters by position: cs holds the declared parameter types
	 * and paramObjectClass the element class passed to JsonUtil. The names, checks and converters
	 * arrays are indexed in step with paramNames.
	 */
	private static Object[] buildInvokeParam(Class<?>[] cs, ServiceApiData serviceApiData, JsonElement dataNode)
	        throws ParamBuildException {

		String[] paramNames = serviceApiData.getJsonParamNams();
		Class<?>[] paramObjectClass = serviceApiData.getParamObjectClass();
		CheckHandlerData[] checkHandlerDatas = serviceApiData.getCheckHandlers();
		GateWayExtClassConvertHandler[] saveDateExtClasses = serviceApiData.getSaveDateExtClasses();

		// A bare primitive can fill only one parameter, so a method with more than one declared
		// parameter is rejected.
		if (dataNode != null && dataNode.isJsonPrimitive() && cs.length > 1) {
			throw ParamBuildException.error("json data param is json primitive but The number of parameters is greater than 1.");
		}
		// Types and names must be both present or both absent; both absent means there is nothing
		// to bind, and null is returned.
		if ((cs == null && paramNames != null) || (cs != null && paramNames == null)) {
			throw ParamBuildException.error("Cache configuration error for paramNames and paramTypes do not match.");
		}
		if (cs == null || paramNames == null) {
			return null;
		}
		// 如果是无参数，则无需转换
		if (cs.length > 0 && cs.length != paramNames.length) {
			throw ParamBuildException.error("Cache configuration error for paramNames and paramTypes do not match  the number.");
		}
		// Slots for parameters not found in the data stay null, and the checks below still run on
		// them.
		Object[] params = new Object[paramNames.length];
		JsonObject dataObject = null;
		JsonArray dataArray = null;
		JsonElement dataSingle = null;
		try {
			// A missing or JSON null data node leaves all three views null, so every parameter
			// stays null.
			if (dataNode == null || dataNode.isJsonNull()) {
			} else {
				if (dataNode.isJsonObject()) {
					dataObject = dataNode.getAsJsonObject();
				}
				if (dataNode.isJsonArray()) {
					dataArray = dataNode.getAsJsonArray();
				}
				if (dataNode.isJsonPrimitive()) {
					dataSingle = dataNode;
				}
			}
			for (int i = 0; i < paramNames.length; i++) {
				String paramName = paramNames[i];
				Class<?> param = cs[i];
				Class<?> classType = paramObjectClass[i];
				CheckHandlerData checkHandlerData = checkHandlerDatas[i];
				GateWayExtClassConvertHandler gwExtClassHandler = saveDateExtClasses[i];
				// At most one of the three views is set, so each call binds in a single mode:
				// primitive, array or object.
				if (dataSingle != null) {
					params[i] = JsonUtil.toObject(dataSingle, param, null, gwExtClassHandler);
				} else if (dataArray != null) {
					// An array binds only to a List-typed parameter, converting each element to
					// paramObjectClass; any other declared type fails the whole call.
					if (List.class.isAssignableFrom(param)) {
						params[i] = JsonUtil.toObjects(dataArray, classType, gwExtClassHandler);
					} else {
						throw ParamBuildException.error("json data is array .but method param is not list.");
					}
				} else if (dataObject != null) {

					// Object members are looked up by parameter name first, then by position as a
					// string key. With names ["id","name"] and data {"id":5,"1":"x"}, id takes 5
					// and name takes "x" from key "1".
					JsonElement dataJson = dataObject.get(paramName);
					if (dataJson == null || dataJson.isJsonNull()) {
						dataJson = dataObject.get(String.valueOf(i));
					}
					if (dataJson == null || dataJson.isJsonNull()) {
					} else {
						params[i] = JsonUtil.toObject(dataJson, param, classType, gwExtClassHandler);
					}
				}
				// Checks run after conversion, on the final value, which may be null.
				if (checkHandlerData != null) {
					checkHandlerData.doCheck(paramName, params[i]);
				}
			}
			return params;
		} catch (LogicException e) {
			// Any LogicException from conversion or checks becomes one ParamBuildException, so
			// callers see a single error type.
			throw ParamBuildException.error("json param data convert error", e);
		}

	}

	/**
	 * Builds the errorMsg array; a null exception gives an empty array.
	 */
	public static JsonArray buildErrorMsgJson(Exception e) {
		if (e == null) {
			return new JsonArray();
		}
		JsonArray errorJsonArray = new JsonArray();
		/**
		 * <li>如果是参数解析异常，则不继续判断,只返回当前异常信息.</li>
		 * <li>如果是返回结果解析异常，则不继续判断.</li>
		 * <li>如果是请求处理错误，一直往上找Logic异常抛出.</li>
		 */
		Throwable cause = e.getCause();
		if (cause instanceof ParamBuildException) {
			ParamBuildException pe = (ParamBuildException) cause;
			// The single entry joins both messages in the form "outer message -- cause message".
			String eCmsg = e.getMessage() + " -- " + pe.getMessage();
			addJsonArray(errorJsonArray, eCmsg);
			return errorJsonArray;
		} else if (cause instanceof ResultBuildException) {
			ResultBuildException pe = (ResultBuildException) cause;
			String eCmsg = e.getMessage() + " -- " + pe.getMessage();
			addJsonArray(errorJsonArray, eCmsg);
			return errorJsonArray;
		}
		// For a GateWayException, the whole cause chain is walked from e.getCause().
		// LogicException messages are always added, while SQL, Hibernate JDBC and infrastructure
		// details are added only when the exception's errorDetail flag is true.
		if (e instanceof GateWayException) {
			GateWayException gwe = (GateWayException) e;
			String eCmsg = "GE:" + gwe.getMessage();
			Boolean errorDetail = gwe.isErrorDetail();
			while (cause != null) {
				if (cause instanceof LogicException) {
					// 如果业务异常，则返回异常消息给调用者
					addJsonArray(errorJsonArray, cause.getMessage());
				}
				if (errorDetail != null && errorDetail) {
					// A SQLException is expanded along its getNextException chain, one entry per
					// link.
					if (cause instanceof SQLException) {
						SQLException se = (SQLException) cause;
						while (se != null) {
							String sqlState = "[SQLException]-sqlErrorCode:" + se.getErrorCode() + ",SQLState:" + se.getSQLState() + ",localizedMessage:"
							        + se.getLocalizedMessage();
							addJsonArray(errorJsonArray, sqlState);
							se = se.getNextException();
						}
					}
					// SQLGrammarException is a Hibernate JDBCException, so it is tested first, and
					// the else-if keeps one Hibernate exception from being reported twice.
					if (cause instanceof SQLGrammarException) {
						SQLGrammarException se = (SQLGrammarException) cause;
						String sgError = "[SQLGrammarException]-sql:" + se.getSQL() + "\n" + "sqlErrorCode:" + se.getErrorCode() + ",SQLState:"
						        + se.getSQLState() + ",localizedMessage:" + se.getLocalizedMessage();
						addJsonArray(errorJsonArray, sgError);
						SQLException secondE = se.getSQLException();
						while (secondE != null) {
							String sqlState = "sqlErrorCode:" + secondE.getErrorCode() + ",SQLState:" + secondE.getSQLState() + ",localizedMessage:"
							        + secondE.getLocalizedMessage();
							addJsonArray(errorJsonArray, sqlState);
							secondE = secondE.getNextException();
						}
					} else if (cause instanceof JDBCException) {
						JDBCException se = (JDBCException) cause;
						String sgError = "[JDBCException]sql:" + se.getSQL() + "sqlErrorCode:" + se.getErrorCode() + ",SQLState:" + se.getSQLState() + ",localizedMessage:"
						        + se.getLocalizedMessage();
						addJsonArray(errorJsonArray, sgError);
						SQLException secondE = se.getSQLException();
						while (secondE != null) {
							JsonPrimitive primitive = new JsonPrimitive("sqlErrorCode:" + secondE.getErrorCode() + ",SQLState:" + secondE.getSQLState()
							        + ",localizedMessage:" + secondE.getLocalizedMessage());
							errorJsonArray.add(primitive);
							secondE = secondE.getNextException();
						}
					}
					if (cause instanceof InfrastructureException) {
						addJsonArray(errorJsonArray, cause.getMessage());
					}
				}
				// Moving to getCause ends the loop once the chain runs out.
				cause = cause.getCause();
			}
			// 还要加一个最后的GateWayException异常信息
			addJsonArray(errorJsonArray, eCmsg);
			return errorJsonArray;
		} else {
			// Any other exception contributes only its own message.
			addJsonArray(errorJsonArray, e.getMessage());
			return errorJsonArray;
		}
	}
}
