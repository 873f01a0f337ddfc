/*
 * Manages scheduled job tasks: each task runs in a JobTaskDaemon that is registered in a static
 * map keyed by task name and submitted to a shared cached thread pool. Commands arrive as JSON
 * through doCommand, either as one object or as an array of objects. Each object is routed by its
 * "fr" key to a fast run, or by "command"/"c" to add, modify, remove, start, stop, list or
 * class-discovery operations. TaskInfo parses the "options" object that every per-task operation
 * reads, and its name is the map key. shutdown shuts down every daemon and then the pool.
 */
package net.mitaren.j9.framework.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.jobTask.JobTask;
import net.mitaren.j9.framework.jobTask.JobTaskDaemon;
import net.mitaren.j9.framework.jobTask.JobTaskTagClassLoader;
import net.mitaren.j9.framework.util.JobTaskTagClassLoaderUtil;
import net.mitaren.j9.framework.util.JobUtil;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.ResourceUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeExecuteService {
	/**
	 * Step time that fastRun requests. getTaskInfo raises any step without a "*" prefix that is
	 * below 1000 ms to 1000, so fast-run tasks end up with a 1000 ms step.
	 */
	private static int DEFAULT_STEP_TIME_MS = 500;
	private static Logger logger = LoggerFactory.getLogger(TimeExecuteService.class);
	// 存储所有的任务守护线程，按任务名索引
	private static Map<String, JobTaskDaemon> jobs = new HashMap<String, JobTaskDaemon>();
	/**
	 * Runs each added daemon; a cached pool creates a new thread whenever no idle one is free.
	 */
	private static ExecutorService daemonEs = Executors.newCachedThreadPool();
	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Only logs; no tasks are started here.
	 */
	@PostConstruct
	public static void start() {
		logger.info("setup start...");
		logger.info("setup end!!!");
	}

	public static void init() {
	}

	public static String findTaskClass() {
		return findTaskClassAsJson().toString();
	}

	/**
	 * Lists the classes that ResourceUtil.searchWithInterface finds for JobTask under every
	 * classpath root, as objects like {"class":"a.b.SomeJob"}, leaving out JobTask itself.
	 */
	private static JsonArray findTaskClassAsJson() {
		String pattern = "classpath*:**/*.class";
		JsonArray array = new JsonArray();
		List<Class<JobTask>> list = ResourceUtil.searchWithInterface(pattern, JobTask.class);
		JsonObject jsonObject;
		for (Class<?> clazz : list) {
			if (JobTask.class.equals(clazz))
				continue;
			jsonObject = new JsonObject();
			jsonObject.addProperty("class", clazz.getName());
			array.add(jsonObject);
		}
		return array;
	}

	public static <T extends JobTask> void addJobDoNow(String name, Class<T> clazz) {

	}

	/**
	 * Registers and launches a daemon for the task described in options; missing options do
	 * nothing. A name that is already registered is ignored silently, and the existing daemon
	 * keeps its settings. The class is resolved without running its static initializers and must
	 * implement JobTask. When getLoader returns null, the Spring loader is used, and maxthread is
	 * applied only when given.
	 */
	public static void addTask(JsonObject json) throws InfrastructureException {

		TaskInfo info = TaskInfo.getTaskInfo(json);
		if (info != null) {
			if (jobs.containsKey(info.name)) {
				return;
			}
			try {
				Class<? extends JobTask> clazz = Class.forName(info.clazz, false, TimeExecuteService.class.getClassLoader())
						.asSubclass(JobTask.class);
				JobTaskTagClassLoader loader = JobTaskTagClassLoaderUtil.getLoader(info.loader);
				JobTaskDaemon daemon = new JobTaskDaemon(info.name, clazz);
				daemon.setHoldTime(info.holdTime);
				daemon.setTaskTagLoader(loader == null ? JobTaskTagClassLoaderUtil.SPRING_LOADER : loader);
				daemon.setStartTime(info.startTime);
				daemon.setMultiThread(info.multithread);
				daemon.setStepTime(info.stepTime);
				if (info.getMaxThread() != null)
					daemon.setMaxThreadSize(info.getMaxThread());
				info.setName(info.name);
				// Registered before execution, so list, stop and remove can find the daemon as
				// soon as it is submitted.
				jobs.put(info.name, daemon);
				daemonEs.execute(daemon);
			} catch (ClassNotFoundException e) {
				throw InfrastructureException.error("class " + info.clazz + " not found.", e);
			} catch (ClassCastException e) {
				throw InfrastructureException.error("class " + info.clazz + " is not a job task.", e);
			}
		}
	}

	/**
	 * Reapplies timing, threading and loader settings to an existing daemon, then restarts it with
	 * stop followed by start. The class and maxthread are not changed, and an unknown name is
	 * ignored.
	 */
	public static void modifyTask(JsonObject json) throws InfrastructureException {

		TaskInfo info = TaskInfo.getTaskInfo(json);
		if (info != null) {
			JobTaskDaemon daemon = jobs.get(info.name);
			if (daemon != null) {
				JobTaskTagClassLoader loader = JobTaskTagClassLoaderUtil.getLoader(info.loader);
				daemon.setHoldTime(info.holdTime);
				daemon.setTaskTagLoader(loader == null ? JobTaskTagClassLoaderUtil.SPRING_LOADER : loader);
				daemon.setStartTime(info.startTime);
				daemon.setMultiThread(info.multithread);
				daemon.setStepTime(info.stepTime);
				daemon.stop();
				daemon.start();
			}
		}
	}

	public static void startTask(JsonObject json) throws InfrastructureException {
		TaskInfo info = TaskInfo.getTaskInfo(json);
		if (info != null) {
			JobTaskDaemon daemon = jobs.get(info.name);
			// Only a stopped daemon is started, so repeating the command has no further effect;
			// stopTask acts the same way for running daemons.
			if (daemon != null && daemon.isStop()) {
				daemon.start();
			}
		}
	}

	public static void stopTask(JsonObject json) throws InfrastructureException {
		TaskInfo info = TaskInfo.getTaskInfo(json);
		if (info != null) {
			JobTaskDaemon daemon = jobs.get(info.name);
			if (daemon != null && daemon.isRun()) {
				daemon.stop();
			}
		}
	}

	/**
	 * Stops every registered daemon but keeps it in the map, so startTask can start it again
	 * later.
	 */
	public static void stopAllTask() throws InfrastructureException {
		for (Entry<String, JobTaskDaemon> entry : jobs.entrySet()) {
			if (entry.getValue() == null)
				continue;
			entry.getValue().stop();
		}
	}

	/**
	 * Concatenates each object's command result between brackets, unquoted. For example,
	 * [{"c":"stop","options":{...}},{"c":"list"}] yields "[success,[...]]". An element that is not
	 * an object still gets its comma, so [1,{"c":"stopall"}] yields "[,success]", and an object
	 * without a command yields "[null]". Parse errors from JsonParser propagate to the caller.
	 */
	public static String doCommand(String json) throws InfrastructureException {
		JsonElement jsonElement = jsonParser.parse(json);
		String result = "[";
		if (jsonElement.isJsonObject())
			result += doCommand(jsonElement.getAsJsonObject());
		else if (jsonElement.isJsonArray()) {
			JsonArray array = jsonElement.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				if (i > 0)
					result += ",";
				jsonElement = array.get(i);
				if (jsonElement != null && jsonElement.isJsonObject()) {
					result += doCommand(jsonElement.getAsJsonObject());
				}
			}
		}
		result += "]";
		return result;
	}

	/**
	 * Removes the entry first, then stops and shuts down its daemon; an unknown name is ignored.
	 */
	public static void removeTask(JsonObject json) throws InfrastructureException {
		TaskInfo info = TaskInfo.getTaskInfo(json);
		if (info != null) {
			JobTaskDaemon daemon = jobs.remove(info.name);
			if (daemon != null) {
				daemon.stop();
				daemon.shutdown();
			}
		}
	}

	/**
	 * Stops and shuts down each daemon before emptying the map, so no daemon stays registered.
	 */
	public static void removeAllTask() throws InfrastructureException {
		for (Entry<String, JobTaskDaemon> entry : jobs.entrySet()) {
			if (entry.getValue() == null)
				continue;
			entry.getValue().stop();
			entry.getValue().shutdown();
		}
		jobs.clear();
	}

	/**
	 * A matching "fr" fast run takes precedence over any command in the same object. Command names
	 * are case-insensitive. Unrecognised commands do nothing but still return "success", as do all
	 * commands except list and findallclass, which return JSON text.
	 */
	private static String doCommand(JsonObject jsonObject) throws InfrastructureException {
		if ("success".equalsIgnoreCase(fastRun(jsonObject)))
			return "success";
		String command = JsonUtil.getString(jsonObject, "command");
		if (command == null)
			command = JsonUtil.getString(jsonObject, "c");
		if (command == null)
			return null;
		if ("add".equalsIgnoreCase(command))
			addTask(jsonObject);
		else if ("modify".equalsIgnoreCase(command)) {
			modifyTask(jsonObject);
		} else if ("remove".equalsIgnoreCase(command)) {
			removeTask(jsonObject);
		} else if ("start".equalsIgnoreCase(command)) {
			startTask(jsonObject);
		} else if ("stop".equalsIgnoreCase(command)) {
			stopTask(jsonObject);
		} else if ("stopall".equalsIgnoreCase(command)) {
			stopAllTask();
		} else if ("removeall".equalsIgnoreCase(command)) {
			removeAllTask();
		} else if ("list".equalsIgnoreCase(command)) {
			return getJobListToJson();
		} else if ("findallclass".equalsIgnoreCase(command)) {
			return findTaskClass();
		}
		return "success";
	}

	/**
	 * Adds the first discovered task class whose name ends, ignoring case, with "." plus the fr
	 * value. For example, "SynchronizingAll" matches a.b.SynchronizingAll but not
	 * a.b.XSynchronizingAll. The task is named after its class, so a second fast run of an already
	 * registered class is ignored by addTask yet still reports "success"; no match returns null.
	 */
	private static String fastRun(JsonObject jsonObject) {
		// json示例： { "fr":"SynchronizingAll" }
		String str = JsonUtil.getString(jsonObject, "fr");
		if (StringUtil.checkNullOrEmpty(str))
			return null;
		JsonArray array = findTaskClassAsJson();
		if(!str.startsWith("."))
			str = "." + str;
		boolean run = false;
		for (int i = 0; i < array.size(); i++) {
			JsonObject classJson = array.get(i).getAsJsonObject();
			String clazzName = classJson.get("class").getAsString();
			if (clazzName.toLowerCase().endsWith(str.toLowerCase())) {
				run = true;
				JsonObject json = new JsonObject();
				JsonObject options = new JsonObject();
				json.add("options", options);
				options.addProperty("class", clazzName);
				options.addProperty("multithread", "true");
				options.addProperty("starttime", "next");
				options.addProperty("steptime", DEFAULT_STEP_TIME_MS);
				options.addProperty("loader", "java");
				addTask(json);
				break;
			}
		}

		return run ? "success" : null;
	}

	/**
	 * Reports each daemon's settings under the key names TaskInfo reads, with the hold time listed
	 * as suspendtime.
	 */
	public static String getJobListToJson() {
		JsonArray array = new JsonArray();
		for (Entry<String, JobTaskDaemon> entry : jobs.entrySet()) {
			JobTaskDaemon daemon = entry.getValue();
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("name", daemon.getName());
			jsonObject.addProperty("starttime", daemon.getStartTime());
			jsonObject.addProperty("suspendtime", daemon.getHoldTime());
			jsonObject.addProperty("steptime", daemon.getStepTime());
			jsonObject.addProperty("multithread", daemon.getMultiThread());
			jsonObject.addProperty("loader", daemon.getTaskTagLoader().getLoaderTypeName());
			jsonObject.addProperty("maxthread", daemon.getMaxThreadSize());
			array.add(jsonObject);
		}
		return array.toString();
	}

	/**
	 * Shuts down every daemon, sets the JobUtil shutdown flag, then shuts down the pool, which
	 * stops accepting work without interrupting threads that are still running.
	 */
	@PreDestroy
	public static void shutdown() {
		for (Map.Entry<String, JobTaskDaemon> entry : jobs.entrySet()) {
			entry.getValue().shutdown();
		}
		JobUtil.setShutdown(true);
		daemonEs.shutdown();
		logger.info("stop....");
	}

	/**
	 * Options of one task command, filled only by getTaskInfo; the name defaults to the class
	 * name.
	 */
	protected static class TaskInfo {
		private String clazz;
		private Boolean multithread;
		private String startTime;
		private String holdTime;
		private Integer stepTime;
		private String name;
		private String loader;
		private Integer maxThread;

		/**
		 * Returns null when options is missing or empty, and every caller then skips the command.
		 */
		public static TaskInfo getTaskInfo(JsonObject json) {
			JsonObject options = JsonUtil.getJsonObject(json, "options");
			if (options != null && options.entrySet().size() > 0) {
				TaskInfo taskInfo = new TaskInfo();
				taskInfo.clazz = JsonUtil.getString(options, "class");
				taskInfo.multithread = JsonUtil.getBoolean(options, "multithread");
				taskInfo.startTime = JsonUtil.getString(options, "starttime");
				taskInfo.holdTime = JsonUtil.getString(options, "suspendtime");
				String stepTimeText = JsonUtil.getString(options, "steptime");
				// A "*" prefix takes the step exactly, so "*200" gives 200. Otherwise the value is
				// read as an integer and raised to at least 1000, so 200 or a missing step gives
				// 1000 while 1500 stays 1500. "*" alone or "*x" makes Integer.valueOf throw
				// NumberFormatException.
				if (stepTimeText != null && stepTimeText.startsWith("*")) {
					taskInfo.stepTime = Integer.valueOf(stepTimeText.replace("*", ""));
				} else {
					Integer stepTimeMs = JsonUtil.getInteger(options, "steptime");
					stepTimeMs = (stepTimeMs == null || stepTimeMs < 1000) ? 1000 : stepTimeMs;
					taskInfo.stepTime = stepTimeMs;
				}
				taskInfo.name = JsonUtil.getString(options, "name");
				taskInfo.loader = JsonUtil.getString(options, "loader");
				taskInfo.maxThread = JsonUtil.getInteger(options, "maxthread");
				if (taskInfo.name == null)
					taskInfo.name = taskInfo.clazz;
				return taskInfo;
			}
			return null;
		}

		public String getClazz() {
			return clazz;
		}

		public void setClazz(String clazz) {
			this.clazz = clazz;
		}

		public Boolean getMultithread() {
			return multithread;
		}

		public void setMultithread(Boolean multithread) {
			this.multithread = multithread;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getHoldTime() {
			return holdTime;
		}

		public void setHoldTime(String holdTime) {
			this.holdTime = holdTime;
		}

		public Integer getStepTime() {
			return stepTime;
		}

		public void setStepTime(Integer stepTime) {
			this.stepTime = stepTime;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLoader() {
			return loader;
		}

		public void setLoader(String loader) {
			this.loader = loader;
		}

		public Integer getMaxThread() {
			return maxThread;
		}

		public void setMaxThread(Integer maxThread) {
			this.maxThread = maxThread;
		}
	}
}
