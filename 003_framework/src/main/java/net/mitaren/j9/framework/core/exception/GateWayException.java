/*
 * Checked exception that may wrap other GateWayExceptions in a chain and carries a severity level,
 * a numeric message id and a detail flag. Static factories build one in a single step with the
 * level and id set. The unwrap methods walk the chain to its innermost GateWayException or to that
 * exception's cause, and printStackTrace to a PrintWriter prints from that innermost wrapper.
 */
package net.mitaren.j9.framework.core.exception;

import java.io.PrintWriter;

public class GateWayException extends BaseCheckedException {

	private static final long serialVersionUID = -8275450005801711388L;

	public GateWayException(String message) {
		super(message);
	}

	public GateWayException(String message, Throwable cause) {
		super(message, cause);
	}

	public GateWayException(Throwable cause) {
		super(cause);
	}

	public void printStackTrace(PrintWriter s) {
		Throwable ex = this.getCause();
		if (ex instanceof GateWayException) {
			// The cause repeats this check, so printing recurses to the innermost GateWayException
			// and the outer wrappers' frames are not printed; only the PrintWriter overload
			// behaves this way.
			ex.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}

	public Throwable getRawCause() {
		Throwable ex = this.getCause();
		if (ex instanceof GateWayException) {
			// For example, G1 wrapping G2 wrapping an IOException returns the IOException; if G2
			// has no cause, the result is null.
			return ((GateWayException) ex).getRawCause();
		} else {
			return ex;
		}
	}

	/**
	 * 获得实际会抛到BaseExceptionServer的Gateway exception
	 * */
	public GateWayException getRawLogicException() {
		Throwable ex = this.getCause();
		if (ex instanceof GateWayException) {
			return ((GateWayException) ex).getRawLogicException();
		} else {
			// Returns the innermost GateWayException in the chain, or this one when its cause is
			// null or of another type.
			return this;
		}
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GateWayException warn(String message, int message_id, Throwable cause) {
		// Passing the cause through the two-argument constructor, even when it is null, fixes the
		// cause, so initCause cannot be used on the result.
		GateWayException ex = new GateWayException(message, cause);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(WARN);
		return ex;
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GateWayException info(String message, int message_id, Throwable cause) {
		GateWayException ex = new GateWayException(message, cause);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(INFO);
		return ex;
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @param cause
	 * @return
	 */
	public static GateWayException error(String message, int message_id, Throwable cause) {
		GateWayException ex = new GateWayException(message, cause);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static GateWayException warn(String message, int message_id) {
		// The cause is set to null explicitly, unlike with the one-argument constructor, so the
		// chain ends here for good.
		GateWayException ex = new GateWayException(message, null);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(WARN);
		return ex;
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static GateWayException info(String message, int message_id) {
		GateWayException ex = new GateWayException(message, null);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(INFO);
		return ex;
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static GateWayException error(String message, int message_id) {
		GateWayException ex = new GateWayException(message, null);
		ex.setErrorMsgId(message_id);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * Only stored and read here; false unless set.
	 */
	private boolean errorDetail = false;

	public boolean isErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(boolean errorDetail) {
		this.errorDetail = errorDetail;
	}

	/**
	 * Zero unless set; the constructors leave it at 0 and only the factories assign it.
	 */
	private int errorMsgId;

	/**
	 * Step values ordered as before 0, running 1, after 2.
	 */
	public static final int step_beforeMethod = 0;
	public static final int step_afterMethod = 2;
	public static final int step_runningMethod = 1;

	public int getErrorMsgId() {
		return errorMsgId;
	}

	public void setErrorMsgId(int errorMsgId) {
		this.errorMsgId = errorMsgId;
	}
}
