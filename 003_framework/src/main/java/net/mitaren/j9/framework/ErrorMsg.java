/*
 * Holds a shared table of error message texts indexed by integer error codes. Each code constant
 * is a slot in msg, and the static block fills slots 0 through 12 when the class is first loaded.
 * Some texts carry numbered placeholders such as {0} and {1}.
 */
package net.mitaren.j9.framework;

/**
 * 错误信息存储
 * 
 */
public class ErrorMsg {
	/**
	 * Has 100 slots, but only indexes 0 to 12 are filled, so any other index reads as null.
	 */
	public static String[] msg = new String[100];

	/**
	 * 请求字节太小
	 */
	public static final int errorReqTooSmall = 0;
	/**
	 * 请求太大
	 */
	public static final int errorReqTooBig = 1;
	/**
	 * 指纹为空
	 */
	public static final int errorDactylogramEmpty = 2;
	/**
	 * 指纹不正确
	 */
	public static final int errorDactylogramIncorrect = 3;
	/**
	 * 指纹过期
	 */
	public static final int errorDactylogramTimeOut = 4;
	/**
	 * 指纹验证失败
	 */
	public static final int errorDactylogramValidationFails = 5;
	/**
	 * 请求不合法
	 */
	public static final int errorRequestInvalid = 6;
	/**
	 * 无权限
	 */
	public static final int errorNotPermission = 7;
	/**
	 * 解析请求错误
	 */
	public static final int errorResolutionReqError = 8;

	/**
	 * 仅支持Multipart请求
	 */
	public static final int errorOnlySupperMultipart = 9;
	/**
	 * 上传文件失败
	 */
	public static final int errorFailedUploadFile = 10;
	/**
	 * 更新版本失败
	 */
	public static final int errorFailedUpdateVer = 11;
	/**
	 * 未登录，且请求头中的actionId为空
	 */
	public static final int errorNotLoggedEmptyAction = 12;

	static {
		// Each entry is indexed through its code constant rather than a literal number, so a
		// message stays paired with its code.
		msg[errorReqTooSmall] = "Bytes requested is too small";
		// By its wording, {0} takes the request size and {1} the maximum allowed size.
		msg[errorReqTooBig] = "Requests is too large,request:{0}>max size:{1}";
		msg[errorDactylogramEmpty] = "Software Dactylogram Verify that the information can not be empty.";
		msg[errorDactylogramIncorrect] = "Verify that the information is incorrect.";
		msg[errorDactylogramTimeOut] = "Failure verification time";
		msg[errorDactylogramValidationFails] = "Validation process fails";
		msg[errorRequestInvalid] = "Requests not effective, only JSON and XML requests.";
		msg[errorNotPermission] = "Do not have permission to access the requested functionality";
		// {0} takes the detail of the parse error.
		msg[errorResolutionReqError] = "Resolution request error {0}";
		msg[errorOnlySupperMultipart] = "Support Multipart requests only.";
		msg[errorFailedUploadFile] = "Failed to upload file.";
		// {0} is appended directly after the period, so any spacing must come from the value
		// passed in.
		msg[errorFailedUpdateVer] = "Failed to update version.{0}";
		msg[errorNotLoggedEmptyAction] = "Not logged in,Actionid Id features header cannot be empty";
	}
}
