/*
 * Maps one row of the log_main table through JPA annotations placed on the getters. The
 * persistence provider therefore reads and writes the row through these accessors rather than the
 * fields. The two constructors differ only in whether useTime, paramData, returnData and
 * requestPath are set, and the full one delegates to the minimal one first.
 */
package net.mitaren.j9.framework.core.log.bean;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The main row of one action log, keyed by the record's logpk; its event rows carry the same logpk.
 */
@Entity
@Table(name = "log_main")
public class LogMain implements Serializable {

	private static final long serialVersionUID = -3524871302287046150L;

	/**
	 * The primary key column, at most 40 characters and declared not null.
	 */
	private String logpk;

	private String actionId;

	/**
	 * Start of the action, "yyyy-MM-dd HH:mm:ss".
	 */
	private String startTime;

	private String ip;

	/**
	 * 1 when the action succeeded, 0 when it failed.
	 */
	private int success;

	/**
	 * Elapsed time of the action; -1 when it cannot be read.
	 */
	private int useTime;

	private String log;

	private String paramData;

	private String returnData;

	private String requestPath;

	// Constructors

	/** default constructor */
	public LogMain() {
	}

	/** minimal constructor */
	public LogMain(String logpk, String actionId, String startTime, String ip, int success, String log) {
		// useTime is not set here, so it keeps the int default 0, not -1, and 0 is what goes into
		// the non-null use_time column.
		this.logpk = logpk;
		this.actionId = actionId;
		this.startTime = startTime;
		this.ip = ip;
		this.success = success;
		this.log = log;
	}

	/** full constructor */
	public LogMain(String logpk, String actionId, String startTime, String ip, int success, int useTime, String log,
			String paramData, String returnData, String requestPath) {
		// Delegating first keeps the six shared assignments in one place; only the four extra
		// fields are set below.
		this(logpk, actionId, startTime, ip, success, log);
		this.useTime = useTime;
		this.paramData = paramData;
		this.returnData = returnData;
		this.requestPath = requestPath;
	}

	// Property accessors
	@Id
	@Column(name = "logpk", nullable = false, length = 40)
	public String getLogpk() {
		return this.logpk;
	}

	public void setLogpk(String logpk) {
		this.logpk = logpk;
	}

	@Column(name = "action_id")
	public String getActionId() {
		return this.actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	/**
	 * A length of 19 fits "yyyy-MM-dd HH:mm:ss" exactly: 10 characters for the date, 1 space and 8
	 * for the time.
	 */
	@Column(name = "start_time", length = 19)
	public String getStartTime() {
		return this.startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	@Column(name = "ip")
	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * success and useTime are int primitives, so they can never be null and always carry a value
	 * when written.
	 */
	@Column(name = "success", nullable = false)
	public int getSuccess() {
		return this.success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	@Column(name = "use_time", nullable = false)
	public int getUseTime() {
		return this.useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	/**
	 * No length is given for log, param_data or return_data, so schema generation falls back to
	 * the JPA default length of 255.
	 */
	@Column(name = "log")
	public String getLog() {
		return this.log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	@Column(name = "param_data")
	public String getParamData() {
		return this.paramData;
	}

	public void setParamData(String paramData) {
		this.paramData = paramData;
	}

	@Column(name = "return_data")
	public String getReturnData() {
		return this.returnData;
	}

	public void setReturnData(String returnData) {
		this.returnData = returnData;
	}

	@Column(name = "request_path")
	public String getRequestPath() {
		return this.requestPath;
	}

	public void setRequestPath(String requestPath) {
		this.requestPath = requestPath;
	}

}
