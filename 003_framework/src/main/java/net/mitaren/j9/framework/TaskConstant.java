package net.mitaren.j9.framework;

/**
 * 
 * 定时器相关命令
 * 
 */
public class TaskConstant {

	/**
	 * 添加定时任务
	 */
	public static final String TASK_COMMAND_ADD_TASK = "add";
	/**
	 * 查找所有实现类
	 */
	public static final String TASK_COMMAND_FIND_ALL_CLASS = "findallclass";
	/**
	 * 列出全部任务
	 */
	public static final String TASK_COMMAND_LIST = "list";
	/**
	 * 修改定时任务
	 */
	public static final String TASK_COMMAND_MODIFY_TASK = "modify";
	/**
	 * 移除定时任务
	 */
	public static final String TASK_COMMAND_REMOVE_TASK = "remove";
	/**
	 * 移除全部定时任务
	 */
	public static final String TASK_COMMAND_REMOVE_TASK_ALL = "removeall";
	/**
	 * 启动定时任务
	 */
	public static final String TASK_COMMAND_START_TASK = "start";
	/**
	 * 停止定时任务
	 */
	public static final String TASK_COMMAND_STOP_TASK = "stop";

	/**
	 * 停止全部定时任务
	 */
	public static final String TASK_COMMAND_STOP_TASK_ALL = "stopall";
	/**
	 * 快速运行
	 */
	public static final String TASK_COMMAND_FAST_RUN = "fr";

	/**
	 * 任务的参数JsonArray名称
	 */
	public static final String TASK_JSON_OPTIONS = "options";
	/**
	 * 任务的类名
	 */
	public static final String TASK_JSON_OPTIONS_CLASS = "class";
	/**
	 * 任务加载类型
	 */
	public static final String TASK_JSON_OPTIONS_LOADER = "loader";
	/**
	 * 输入是否多线程
	 */
	public static final String TASK_JSON_OPTIONS_MULTITHREAD = "multithread";
	/**
	 * 输入最大多线程数
	 */
	public static final String TASK_JSON_OPTIONS_MAX_THREAD = "maxthread";
	/**
	 * 任务名
	 */
	public static final String TASK_JSON_OPTIONS_NAME = "name";
	/**
	 * 任务首次启动时间
	 */
	public static final String TASK_JSON_OPTIONS_STARTTIME = "starttime";
	/**
	 * 首次启动时间的next值
	 */
	public static final String TASK_JSON_OPTIONS_STARTTIME_NEXT = "next";
	/**
	 * 启动步长时间
	 */
	public static final String TASK_JSON_OPTIONS_STEPTIME = "steptime";
	/**
	 * 暂停时间
	 */
	public static final String TASK_JSON_OPTIONS_SUSPENDTIME = "suspendtime";
	/**
	 * 执行的命令
	 */
	public static final String TASK_JSON_OPTIONS_COMMAND = "command";
	/**
	 * 简单指令
	 */
	public static final String TASK_JSON_OPTIONS_SHORT_COMMAND = "c";
	/**
	 * 输出成功状态
	 */
	public static final String TASK_VALUE_RESULTS_SUCC = "success";

	/**
	 * true数据值
	 */
	public static final String TASK_VALUE_TRUE = "true";
	/**
	 * 当starttime为next值时，表示立即启动之意思
	 */
	public static final String TASK_VALUE_NEXT_TIME = "next";
	/**
	 * 加载方式的Java
	 */
	public static final String TASK_LOADERTYPE_JAVA = "java";
	/**
	 * 加载方式的Spring
	 */
	public static final String TASK_LOADERTYPE_SPRING = "spring";
}
