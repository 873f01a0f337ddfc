/*
 * Collects a per-thread trace of one action request: named timed events, an ordered list of DB
 * operations, parameters and error data, with each event stamped with wall-clock time and JVM
 * memory readings. Recording depends on the static loged flag. When the flag is on, the
 * constructor registers the record in ThreadContext under ACTION_LOG_FLAG so getCurActionLog can
 * find it, and while it is off every recording method does nothing. toString renders the trace as
 * text, and outLog hands the record to local queues chosen by flags read from configuration at
 * class initialisation; clear empties the record and unregisters it from the thread.
 */
package net.mitaren.j9.framework.core.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.QueueService;
import net.mitaren.j9.framework.util.ConvertUtil;

/**
 * 一次action请求的执行记录，此请求过程可能包括N次db事件和M次定制事件记录。
 * 
 * 此对象创建时放入ThreadContext，调用clear方法时从ThreadContext中清除。
 */
public class EventLogRecode {
	public static final String ACTION_LOG_FLAG = "_action_log_flag";
	public static final String FLIP_SIZE_FLAG = "_f_size";
	public static final String FLIP_START_FLAG = "_f_start";
	// 内存基准参照 总内存，空闲内存，最大可用内存
	private static final int TOTAL_FLAG = 0, FREE_FLAG = 1, MAX_FLAG = 2;
	// 时间基准参照使用系统毫秒时间 第0项是开始，第1项结束
	private static final int START_FLAG = 0, END_FLAG = 1;
	// 事件扩展的事件键
	public static final String EVENT_FLAG_ACTION = "action";
	public static final String EVENT_FLAG_PARAM = "param";
	public static final String EVENT_FLAG_METHOD = "method";
	public static final String EVENT_FLAG_ERROR = "error";
	public static final String EVENT_FLAG_DB = "db";
	public static final String EVENT_FLAG_WS = "webService";

	// 本记录的唯一标识(UUID)
	private String id;
	private long dbId = -1;
	private String actionId;
	// 此操作对象对应的ip地址
	private String ip;
	// 当前db事件在dbOperation中的下标
	private int index = -1;
	// JVM运行对象
	private Runtime runtime;
	// 请求参数数据
	private String paramData;
	// 返回数据
	private String returnData;
	private String requestPath;
	// 操作DB事件队列
	private List<EventsObject> dbOperation = new ArrayList<EventsObject>();
	// custom事件队列
	private Map<String, EventsObject> eventOperation = new HashMap<String, EventsObject>();
	// 参数集合，用户添加请求过程中用到的参数。
	private Map<String, Object> params = new HashMap<String, Object>();
	// 请求过程中返回数据大小
	private int returnDataLength = 0;
	// 请求过程中传递数据大小
	private int paramDataLength = 0;
	/**
	 * Tri-state switch shared by every record in the JVM: it stays null until it is set, and
	 * setLoged can change it at any time.
	 */
	private static Boolean loged = null;
	// 是否发生错误
	private boolean isError = false;
	// 记录异常对象，用于输出日志.
	private Exception errorObject;
	// 事件优先级，用作eventQueue的下标
	public static final Integer eventLv_WebServiceEvent = 6, eventLv_gateWayEvent = 5, eventLv_actionEvent = 4,
			eventLv_customEvent = 2, eventLv_dbEvent = 1;

	//完全跳过日志记录，此标识优先级最高。
	private final static String threadLogSkip = "__logSkip";
	/**
	 * Marks only the current thread; for this thread outLog then queues nothing, whatever the
	 * other flags say.
	 */
	public static void skipLog(){
		ThreadContext.putThreadContext(threadLogSkip, true);
	}
	
	/**
	 * A missing entry converts to false, so threads that never called skipLog are logged.
	 */
	public static boolean isSkip(){
		return ConvertUtil.toBoolean(ThreadContext.getThreadContext(threadLogSkip),false);
	}
	

	/**
	 * Truncates to at most length characters, e.g. cutValue("abcdef", 4) gives "abcd"; a shorter
	 * or equal string is returned unchanged, and a null str throws NullPointerException.
	 */
	public static String cutValue(String str, int length) {
		if (str.length() > length) {
			return str.substring(0, length);
		} else {
			return str;
		}
	}


    public static Boolean getLoged() {
      return loged;
    }

    public static void setLoged(Boolean loged) {
      EventLogRecode.loged = loged;
    }

    public EventLogRecode(String ip) {
		// With loged still null, isLoged() returns false, so the first construction fixes the flag
		// at false until setLoged is called.
		if(loged == null){
			loged =isLoged();
		}
		// With logging off, the record is never registered in ThreadContext, and id, ip and
		// runtime stay null.
		if (!loged) {
			return;
		}
		this.ip = ip;
		this.runtime = Runtime.getRuntime();
		this.id = UUID.randomUUID().toString();
		ThreadContext.putThreadContext(ACTION_LOG_FLAG, this);
	}

	// 是否开启了动作日志输出.
	public static boolean isLoged() {
		// A flag that was never set counts as off.
		if(loged == null){
			return false;
		}
		return loged;
	}

	// 返回当前事务对象，如果没有这个事务对象就返回null
	public static EventLogRecode getCurActionLog() {
		if (!isLoged()) {
			return null;
		}
		// Returns the record this thread stored last, or null once clear has stored null there.
		return (EventLogRecode) ThreadContext.getThreadContext(ACTION_LOG_FLAG);
	}

	public void addParam(String key, Object value) {
		if (!isLoged()) {
			return;
		}
		params.put(key, value);
	}

	// 开始一个DB事件
	public EventsObject getDbEventObj(String type, String sql) {
		if (!isLoged()) {
			return null;
		}
		// The event starts timing at once, and the caller ends it through the returned object or
		// through getCurDbEventObj.
		EventsObject ob = new EventsObject();
		ob.setEventObject(sql);
		ob.setType(type);
		ob.startEvent();
		dbOperation.add(ob);
		// index follows the list, e.g. after three calls it is 2 and points at the third entry.
		index = index + 1;
		return ob;
	}

	public List<EventsObject> getDbOperation() {
		return dbOperation;
	}

	/**
	 * Returns the most recent DB event, or null before the first getDbEventObj.
	 */
	public EventsObject getCurDbEventObj() {
		if (index > -1) {
			return dbOperation.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Events are keyed by name, so starting the same name again replaces the earlier event and its
	 * readings.
	 */
	public void startEvent(String eventName) {
		if (!isLoged()) {
			return;
		}
		EventsObject ob = new EventsObject();
		ob.startEvent();
		ob.setEventName(eventName);
		eventOperation.put(eventName, ob);
	}

	public void endEvent(String eventName) {
		if (!isLoged()) {
			return;
		}
		// An unknown name is ignored; ending the same event twice overwrites its end readings.
		EventsObject ob = eventOperation.get(eventName);
		if (ob != null) {
			ob.endEvent();
		}
	}

	/**
	 * Walks the cause chain from the outer exception inward, adding one header line per throwable
	 * and one "-->class.method:line" line per stack frame. For example, an exception with two
	 * frames whose cause has one frame gives five entries. The list always has at least one entry,
	 * which toString relies on.
	 */
	public static List<String> getErrorStackTraceInfo(Exception errorObject) {
		List<String> list = new ArrayList<String>();
		Throwable ex = errorObject;
		if (ex != null) {
			while (ex != null) {
				StackTraceElement[] stackArray = ex.getStackTrace();
				list.add(ex.toString() + ":" + ex.getMessage());
				for (StackTraceElement element : stackArray) {
					String result = element.getClassName() + "." + element.getMethodName() + ":"
							+ element.getLineNumber();
					list.add("-->" + result);
				}
				ex = ex.getCause();
			}
		} else {
			list.add("null exception.");
		}
		return list;
	}

	// 记录异常事件
	public void errorEvent(Exception e) {
		if (!isLoged()) {
			return;
		}
		// The error event is started but never ended, so its differences stay null; a second error
		// replaces the first in both the map and errorObject.
		EventsObject ob = new EventsObject();
		ob.startEvent();
		ob.setEventObject(e.getMessage());
		eventOperation.put(EVENT_FLAG_ERROR, ob);
		this.errorObject = e;
		this.isError = true;
	}

	/**
	 * id, errorObject and isError are kept; storing null under ACTION_LOG_FLAG makes
	 * getCurActionLog return null for this thread.
	 */
	public void clear() {
		dbOperation.clear();
		eventOperation.clear();
		params.clear();
		actionId = null;
		ip = null;
		ThreadContext.putThreadContext(ACTION_LOG_FLAG, null);
	}

	public String getActionId() {
		return actionId;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}


	/**
	 * Writes one line with the event's elapsed time and memory differences; toString uses it for
	 * the param and method events.
	 */
	private void print(StringBuffer sb, EventLogRecode.EventsObject ob) {
		if (ob == null) {
			return;
		}
		sb.append(id);
		sb.append("===>");
		sb.append(ob.getEventName());
		sb.append(" event end.use time:");
		sb.append(ob.getDiffTime());
		sb.append("ms.");
		sb.append("diff memory");
		sb.append("(tm:");
		sb.append(ob.getDiffTm());
		sb.append(",fm:");
		sb.append(ob.getDiffFm());
		sb.append(",mm:");
		sb.append(ob.getDiffMm());
		sb.append(")\n");
	}

	/**
	 * Writes the event's start time as a Date together with its memory readings at the start.
	 */
	private void printStart(StringBuffer sb, EventLogRecode.EventsObject ob) {
		if (ob == null) {
			return;
		}
		sb.append(id);
		sb.append("===>");
		sb.append(ob.getEventName());
		sb.append(" event time:");
		sb.append(new Date(ob.getStartTime()));
		sb.append(",start memory:");
		sb.append("(tm:");
		sb.append(ob.getStartTm());
		sb.append(",fm:");
		sb.append(ob.getStartFm());
		sb.append(",mm:");
		sb.append(ob.getStartMm());
		sb.append(")\n");
	}

	/**
	 * Writes the elapsed time, the memory readings at the end and the differences; toString uses
	 * it to close the action and web-service events.
	 */
	private void printEnd(StringBuffer sb, EventLogRecode.EventsObject ob) {
		if (ob == null) {
			return;
		}
		sb.append(id);
		sb.append("==>");
		sb.append(ob.getEventName());
		sb.append(" event end.use time:");
		sb.append(ob.getDiffTime());
		sb.append("ms.");
		sb.append(" memory");
		sb.append("(tm:");
		sb.append(ob.getEndTm());
		sb.append(",fm:");
		sb.append(ob.getEndFm());
		sb.append(",mm:");
		sb.append(ob.getEndMm());
		sb.append(") ");

		sb.append("diff memory");
		sb.append("(tm:");
		sb.append(ob.getDiffTm());
		sb.append(",fm:");
		sb.append(ob.getDiffFm());
		sb.append(",mm:");
		sb.append(ob.getDiffMm());
		sb.append(")\n");
	}

	public EventsObject getEventObject(String key) {
		return eventOperation.get(key);
	}

	@Override
	public String toString() {
		// Every output line starts with id. The order is: a header, start lines for the
		// web-service and action events, the param line, one line per DB operation in call order,
		// then either the error stack or the method line, and last the end lines for action and
		// web-service. The print helpers skip events that were never recorded.
		if (!isLoged()) {
			return "event log no start on!";
		}
		StringBuffer sb = new StringBuffer();
		EventsObject errObj = getEventObject(EventLogRecode.EVENT_FLAG_ERROR);
		sb.append(id);
		sb.append("==> ip:");
		sb.append(ip);
		sb.append(",actionId:");
		sb.append(actionId);
		sb.append(",id:");
		sb.append(id);
		sb.append("\n");
		printStart(sb, getEventObject(EVENT_FLAG_WS));
		printStart(sb, getEventObject(EVENT_FLAG_ACTION));
		print(sb, getEventObject(EVENT_FLAG_PARAM));
		sb.append(id);
		sb.append("===>");
		sb.append("method event start.\n");
		EventsObject ob;
		for (int i = 0; i < dbOperation.size(); i++) {
			ob = dbOperation.get(i);
			sb.append(id);
			sb.append("====>[");
			sb.append(i);
			sb.append("]");
			if (ob.getSize() != null) {
				sb.append(" , size:");
				sb.append(ob.getSize());
				// Sizes above 100 are flagged, e.g. 101 gets the warning and 100 does not.
				if (ob.getSize() > 100) {
					sb.append(", warning ! [big size]");
				}
			}
			// An operation without an end time is reported as not ended and shows no differences.
			if (ob.getEndTime() != null) {
				sb.append(" oper end. user time:");
				sb.append(ob.getDiffTime());
				sb.append("ms.diff memory(tm:");
				sb.append(ob.getDiffTm());
				sb.append(",fm:");
				sb.append(ob.getDiffFm());
				sb.append(",mm:");
				sb.append(ob.getDiffMm());
				sb.append(")");
			} else {
				sb.append(" oper not end. ");
			}
			sb.append(ob.getType());
			sb.append(" : ");
			sb.append(ob.getEventObject());
			sb.append("\n");
		}
		// The first stack entry goes on the error line and the rest are indented beneath it; the
		// method line is written only when no error was recorded.
		if (errObj != null) {
			List<String> errorInfo = getErrorStackTraceInfo(getErrorObject());
			sb.append(id);
			sb.append("===>");
			sb.append("!!!!error:");
			sb.append(errorInfo.get(0));
			sb.append("\n");
			for (int i = 1; i < errorInfo.size(); i++) {
				sb.append(id);
				sb.append("===>          ");
				sb.append(errorInfo.get(i));
				sb.append("\n");
			}
		} else {
			print(sb, getEventObject(EVENT_FLAG_METHOD));
		}
		printEnd(sb, getEventObject(EVENT_FLAG_ACTION));
		printEnd(sb, getEventObject(EVENT_FLAG_WS));

		return sb.toString();
	}

	public boolean isError() {
		return isError;
	}

	public int getReturnDataLength() {
		return returnDataLength;
	}

	public void setReturnDataLength(int returnDataLength) {
		this.returnDataLength = returnDataLength;
	}

	public int getParamDataLength() {
		return paramDataLength;
	}

	public void setParamDataLength(int paramDataLength) {
		this.paramDataLength = paramDataLength;
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public Exception getErrorObject() {
		return errorObject;
	}

	public String getParamData() {
		return paramData;
	}

	public void setParamData(String paramData) {
		this.paramData = paramData;
	}

	public static boolean isLogDb() {
		return logDb;
	}

	public static boolean isLogPrint() {
		return logPrint;
	}

	public static boolean isLog4j() {
		return log4j;
	}
	
	public static void setLog4j(boolean log4j) {
    EventLogRecode.log4j = log4j;
  }

  /**
   * Queues this record itself, once for each enabled flag, so one call can put it on up to three
   * queues.
   */
  public void outLog() {
		if(!isLoged()){
			return;
		}
		if(isSkip()){
			return;
		}
		if (EventLogRecode.isLogPrint()) {
			QueueService.addLocalQueue("log.print", this, "");
		}
		if (EventLogRecode.isLogDb()) {
			QueueService.addLocalQueue("log.store", this, "");
		}
		if (EventLogRecode.isLog4j()) {
			QueueService.addLocalQueue("log.log4j", this, "");
		}
	}

	public String getReturnData() {
		return returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
		// A null value leaves the previous length in place.
		if (returnData != null) {
			setReturnDataLength(returnData.length());
		}
	}

	public String getRequestPath() {
		return requestPath;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}

	// 事件对象内部类，记录事件的起止时间和内存。
	public class EventsObject {
		private String eventName;
		private String type;
		private String eventObject;
		// 放内存 总，空闲，最大
		private Long[][] memory = new Long[2][3];
		// 放时间 开始，结束
		private Long[] time = new Long[2];
		private Integer size;
		


        public String getEventObject() {
			return eventObject;
		}

		public void setEventObject(String eventObject) {
			this.eventObject = eventObject;
		}

		// 开始事件，记录开始数据。
		public void startEvent() {
			time[START_FLAG] = System.currentTimeMillis();
			memory[START_FLAG][TOTAL_FLAG] = runtime.totalMemory();
			memory[START_FLAG][FREE_FLAG] = runtime.freeMemory();
			memory[START_FLAG][MAX_FLAG] = runtime.maxMemory();
		}

		public void endEvent() {
			time[END_FLAG] = System.currentTimeMillis();
			memory[END_FLAG][TOTAL_FLAG] = runtime.totalMemory();
			memory[END_FLAG][FREE_FLAG] = runtime.freeMemory();
			memory[END_FLAG][MAX_FLAG] = runtime.maxMemory();
		}

		/**
		 * End minus start in bytes, e.g. 1000 at the start and 1200 at the end gives 200; the
		 * result is null while either reading is missing.
		 */
		public Long getDiffTm() {
			if (memory[START_FLAG][TOTAL_FLAG] != null && memory[END_FLAG][TOTAL_FLAG] != null) {
				return memory[END_FLAG][TOTAL_FLAG] - memory[START_FLAG][TOTAL_FLAG];
			} else {
				return null;
			}
		}

		/**
		 * Milliseconds between startEvent and endEvent, e.g. 1500 to 1620 gives 120; the result is
		 * null until both have run.
		 */
		public Long getDiffTime() {
			if (time[START_FLAG] != null && time[END_FLAG] != null) {
				return time[END_FLAG] - time[START_FLAG];
			} else {
				return null;
			}
		}

		public Long getDiffFm() {
			if (memory[START_FLAG][FREE_FLAG] != null && memory[END_FLAG][FREE_FLAG] != null) {
				return memory[END_FLAG][FREE_FLAG] - memory[START_FLAG][FREE_FLAG];
			} else {
				return null;
			}
		}

		public Long getDiffMm() {
			if (memory[START_FLAG][MAX_FLAG] != null && memory[END_FLAG][MAX_FLAG] != null) {
				return memory[END_FLAG][MAX_FLAG] - memory[START_FLAG][MAX_FLAG];
			} else {
				return null;
			}
		}

		public Long getStartTm() {
			// The row is allocated with the object, so this check always passes and the stored
			// reading is returned, which is null until startEvent has run.
			if (memory[START_FLAG] != null) {
				return memory[START_FLAG][TOTAL_FLAG];
			} else {
				return null;
			}
		}

		public Long getStartFm() {
			if (memory[START_FLAG] != null) {
				return memory[START_FLAG][FREE_FLAG];
			} else {
				return null;
			}
		}

		public Long getStartMm() {
			if (memory[START_FLAG] != null) {
				return memory[START_FLAG][MAX_FLAG];
			} else {
				return null;
			}
		}

		public Long getEndTm() {
			// As with the start getters, this returns null until endEvent has run.
			if (memory[END_FLAG] != null) {
				return memory[END_FLAG][TOTAL_FLAG];
			} else {
				return null;
			}
		}

		public Long getEndFm() {
			if (memory[END_FLAG] != null) {
				return memory[END_FLAG][FREE_FLAG];
			} else {
				return null;
			}
		}

		public Long getEndMm() {
			if (memory[END_FLAG] != null) {
				return memory[END_FLAG][MAX_FLAG];
			} else {
				return null;
			}
		}

		public Long getStartTime() {
			return time[START_FLAG];
		}

		public Long getEndTime() {
			return time[END_FLAG];
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setSize(Integer size) {
			this.size = size;
		}

		public Integer getSize() {
			return size;
		}

		public String getEventName() {
			return eventName;
		}

		public void setEventName(String eventName) {
			this.eventName = eventName;
		}
	}

	// ==============================================================================
	// 按优先级分组的事件键，eventOrder由此按下标顺序生成。
	// 当eventQueue[i]!=null时才对此级别参与优先级使用。
	private static final List<String>[] eventQueue = new List[7];
	private static String[] eventOrder;
	private static boolean logDb, logPrint, log4j;
	private static final String flag_logDb = "logDb", flag_logPrint = "logPrint", flag_log4j = "log4j";
	static {
		// Slots 0 and 3 stay null and the custom level gets an empty list, so none of them adds
		// keys to eventOrder.
		eventQueue[eventLv_gateWayEvent] = new ArrayList<String>();
		eventQueue[eventLv_actionEvent] = new ArrayList<String>();
		eventQueue[eventLv_customEvent] = new ArrayList<String>();
		eventQueue[eventLv_dbEvent] = new ArrayList<String>();
		eventQueue[eventLv_WebServiceEvent] = new ArrayList<String>();
		eventQueue[eventLv_gateWayEvent].add(EventLogRecode.EVENT_FLAG_ACTION);
		eventQueue[eventLv_gateWayEvent].add(EventLogRecode.EVENT_FLAG_PARAM);
		eventQueue[eventLv_actionEvent].add(EventLogRecode.EVENT_FLAG_METHOD);
		eventQueue[eventLv_actionEvent].add(EventLogRecode.EVENT_FLAG_ERROR);
		eventQueue[eventLv_dbEvent].add(EventLogRecode.EVENT_FLAG_DB);
		eventQueue[eventLv_WebServiceEvent].add(EventLogRecode.EVENT_FLAG_WS);

		// Flattens eventQueue in ascending index order and skips null or empty slots; with the
		// lists above, the order is db, method, error, action, param, webService.
		List<String> els = new ArrayList<String>();
		for (int i = 0; i < eventQueue.length; i++) {
			List<String> ql = eventQueue[i];
			if (ql != null && ql.size() != 0) {
				for (String value : ql) {
					els.add(value);
				}
			}
		}
		eventOrder = els.toArray(new String[] {});
		// The output switches are read from configuration once, when the class is initialised, so
		// that configuration must be loadable on first use; the defaults passed to
		// ConvertUtil.toBoolean are false, false and true.
		logDb = ConvertUtil.toBoolean(ConfigAbs.getConfig().getAttribute(flag_logDb), false);
		logPrint = ConvertUtil.toBoolean(ConfigAbs.getConfig().getAttribute(flag_logPrint), false);
		log4j = ConvertUtil.toBoolean(ConfigAbs.getConfig().getAttribute(flag_log4j), true);
	}

	public static String[] getEventOrder() {
		return eventOrder;
	}
}
