package net.mitaren.j9.framework;

/**
 * 请求返回的K值
 * 
 */
public class GateWayConstant {

	/**
	 * token的头部key
	 */
	public static final String headerKey_token_time = "token";
	/**
	 * header key action id值
	 */
	public static final String headerKey_action_id = "actionId";
	/**
	 * header key error id值
	 */
	public static final String headerKey_error_id = "errorId";
	/**
	 * header key error msg值
	 */
	public static final String headerKey_error_msg = "errorMsg";

	/**
	 * http参数存放在线程中的key
	 */
	public static final String threadKeySession = "_httpSession";

	/**
	 * 出错标识ID
	 */
	public static final String jsonKey_errorId = "errorId";
	/**
	 * 出错时间
	 */
	public static final String jsonKey_errorTime = "errorTime";
	/**
	 * 出错消息
	 */
	public static final String jsonKey_errorMsg = "errorMsg";
	/**
	 * 出错详细信息
	 */
	public static final String jsonKey_errorDetail = "errorDetail";
	/**
	 * 方法
	 */
	public static final String jsonKey_method = "method";
	/**
	 * 实现类
	 */
	public static final String jsonKey_class = "class";
	/**
	 * action id
	 */
	public static final String jsonKey_actionId = "actionId";
	/**
	 * 参数数据包的key
	 */
	public static final String jsonKey_paramData = "paramData";
	/**
	 * 是否加密
	 */
	public static final String jsonKey_encrypt = "encrypt";
	/**
	 * 返回值data
	 */
	public static final String jsonKey_data = "data";
	/**
	 * 当data不是JSONObject时使用之
	 */
	public static final String jsonKey_result = "result";

	/**
	 * Xml的数据存放key
	 */
	public static final String xmlKey_data = "_data";
	/*
	 * 加密方式
	 */
	public static final String xmlKey_encrypt = "encrypt";

	/*
	 * 异常信息
	 */
	public static final String xmlKey_errorDetail = "errorDetail";
	/*
	 * 异常ID
	 */
	public static final String xmlKey_errorId = "errorId";
	/*
	 * 异常时间
	 */
	public static final String xmlKey_errorTime = "errorTime";
	/**
	 * xml root Key
	 */
	public static final String xmlKey_root = "root";
	/**
	 * Action的KEY
	 */
	public static final String xmlKey_action = "action";
	/**
	 * XML行数据
	 */
	public static final String xmlKey_row = "row";
	/**
	 * rowkey
	 */
	public static final String xmlKey_id = "id";
	/**
	 * xml正常返回的 key值
	 */
	public static final String xmlKey_result = "result";
	/**
	 * xml异常的值key值
	 */
	public static final String xmlKey_errorMsg = "errorMsg";
	/**
	 * xml异常时msg值的key
	 */
	public static final String xmlKey_msg = "msg";

	/*
	 * 数据保存方式，存放在线程中的key
	 */
	public static final String threadKey_saveDataType = "_sdType";

	/**
	 * 返回值的结果，默认key是data，用于不能转化的代码使用。
	 */
	public static final String defaultResultKey = jsonKey_data;
	/**
	 * 自定义行的标识前缀，例如#defaultApplication
	 */
	public static final String customPsFlag = "#";

	/**
	 * 空的字符串常量
	 */
	public static final String blank = "";
	/**
	 * 系统登录ActionId
	 */
	public static final String systemActionId_common_login = "common.login";

}
