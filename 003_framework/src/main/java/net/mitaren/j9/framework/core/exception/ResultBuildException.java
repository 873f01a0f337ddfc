/*
 * Checked exception with level factories, chain unwrapping and innermost-wrapper printing,
 * following the same pattern as the parameter one. Its message is prefixed with the service name
 * by the checked base.
 */
package net.mitaren.j9.framework.core.exception;

import java.io.PrintWriter;

public class ResultBuildException extends BaseCheckedException {

	private static final long serialVersionUID = -8275450005801711388L;

	public ResultBuildException(String message) {
		super(message);
	}

	public ResultBuildException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResultBuildException(Throwable cause) {
		super(cause);
	}

	public void printStackTrace(PrintWriter s) {
		Throwable ex = this.getCause();
		if (ex instanceof ResultBuildException) {
			// Recurses into a nested ResultBuildException, so the trace shown is the innermost
			// wrapper's, together with its non-ResultBuildException cause.
			ex.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}

	public Throwable getRawCause() {
		Throwable ex = this.getCause();
		if (ex instanceof ResultBuildException) {
			// For example, R1 wrapping R2 wrapping a SQLException yields the SQLException; if R2
			// has no cause, the result is null.
			return ((ResultBuildException) ex).getRawCause();
		} else {
			return ex;
		}
	}

	/**
	 * 获得实际会抛到BaseExceptionServer的logic exception
	 * */
	public ResultBuildException getRawLogicException() {
		Throwable ex = this.getCause();
		if (ex instanceof ResultBuildException) {
			return ((ResultBuildException) ex).getRawLogicException();
		} else {
			// Reached when the cause is null or not a ResultBuildException, so this one is the
			// innermost.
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
	public static ResultBuildException warn(String message, Throwable cause) {
		// Cause and level are both fixed here; WARN is also the default, so this mainly makes the
		// level explicit.
		ResultBuildException ex = new ResultBuildException(message, cause);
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
	public static ResultBuildException info(String message, Throwable cause) {
		ResultBuildException ex = new ResultBuildException(message, cause);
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
	public static ResultBuildException error(String message, Throwable cause) {
		ResultBuildException ex = new ResultBuildException(message, cause);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ResultBuildException warn(String message) {
		// Uses an explicit null cause rather than the one-argument constructor, so the cause
		// cannot be set later.
		ResultBuildException ex = new ResultBuildException(message, null);
		ex.setExecptionType(WARN);
		return ex;
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ResultBuildException info(String message) {
		ResultBuildException ex = new ResultBuildException(message, null);
		ex.setExecptionType(INFO);
		return ex;
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ResultBuildException error(String message) {
		// Built like the other factories; only the level differs.
		ResultBuildException ex = new ResultBuildException(message, null);
		ex.setExecptionType(ERROR);
		return ex;
	}
}
