package net.mitaren.j9.framework;

/**
 * 常量
 * 
 */
public class ConfigConstant {
	/**
	 * 编码集的配置key
	 */
	static public final String configKey_encode = "encode";
	/**
	 * 默认编码集
	 */
	static public final String configKey_defaultEncode = "utf-8";

	/**
	 * 系统属性的配置参数前缀
	 */
	static public final String systemPropertiesPerFix = "sppf_";

	/**
	 * 客户端的setting文件名称。
	 */
	static public final String configKey_jsonSettingInfoFileName = "setting.info";
	/**
	 * 获取seq的URL key
	 */
	static public final String configKey_jsonSettingKey_seqApiUrl = "seqApiUrl";
	/**
	 * 服务名称
	 */
	static public final String configKey_jsonSettingKey_serviceName = "serviceName";
	/**
	 * Token请求Api
	 */
	static public final String configKey_jsonSettingKey_tokenApiUrl = "tokenApiUrl";

	/**
	 * 当启用文件处理器后需要配置此参数。这是系统文件保存的路径。
	 */
	static public final String configKey_jsonSettingKey_fileStorePath = "fileStorePath";

	/**
	 * 当启用文件处理器后需要配置此参数。服务器储存文件的路径。
	 */
	static public final String configKey_jsonSettingKey_fileStoreUrl = "fileStoreUrl";

	/**
	 * 系统文件的获取路径。
	 */
	static public final String configKey_jsonSettingKey_fileGetUrl = "fileGetUrl";

	/**
	 * 数据字典控制网站地址。
	 */
	static public final String configKey_jsonSettingKey_dicControlUrl = "dicControlUrl";

	/**
	 * 公共Action的Url地址
	 */
	static public final String configKey_jsonSettingKey_publicUrl = "publicUrl";

	/**
	 * 系统运行超时检查的配置key
	 */
	static public final String configKey_jsonSettingKey_SystemServiceCheckTimeoutKey = "sys_check_timeout";

	/**
	 * 当系统启动时，发现无法全部提供激活的服务Url地址，是否依然启动系统
	 */
	static public final String configKey_jsonSettingKey_IfNotAllActivateError = "IfNotAllActivateError";

	/**
	 * 公共服务Url的key Server名
	 */
	static public final String configKey_jsonSettingKey_SystemUrlKeyServer = "systemUrlKeyServer";

	/**
	 * 强制方式获得url
	 */
	static public final String configKey_jsonSettingKey_GetUrlForceLocal = "urlForceLocal";
	/**
	 * 获得url时优先检查本地
	 */
	static public final String configKey_jsonSettingKey_GetUrlCheckLocalFirst = "checkLocalFirst";

	/**
	 * 服务的所有者值
	 */
	static public final String configKey_jsonSettingKey_ownerKey = "ownerKey";
}
