/*
 * Checked exception with the same chain unwrapping, printing and level factories as the gateway
 * one, but without a message id. Its message gets the service-name prefix from the checked base.
 */
package net.mitaren.j9.framework.core.exception;

import java.io.PrintWriter;

public class ParamBuildException extends BaseCheckedException {

	private static final long serialVersionUID = -8275450005801711388L;

	public ParamBuildException(String message) {
		super(message);
	}

	public ParamBuildException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParamBuildException(Throwable cause) {
		super(cause);
	}

	public void printStackTrace(PrintWriter s) {
		Throwable ex = this.getCause();
		if (ex instanceof ParamBuildException) {
			// Delegating to a nested ParamBuildException prints the innermost wrapper's trace and
			// drops the outer frames; other causes print normally.
			ex.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}

	public Throwable getRawCause() {
		Throwable ex = this.getCause();
		if (ex instanceof ParamBuildException) {
			// Returns the first cause that is not a ParamBuildException, or null when the chain
			// ends in one.
			return ((ParamBuildException) ex).getRawCause();
		} else {
			return ex;
		}
	}

	/**
	 * 获得实际会抛到BaseExceptionServer的logic exception
	 * */
	public ParamBuildException getRawLogicException() {
		Throwable ex = this.getCause();
		if (ex instanceof ParamBuildException) {
			return ((ParamBuildException) ex).getRawLogicException();
		} else {
			// Returns the innermost ParamBuildException, which may be this one.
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
	public static ParamBuildException warn(String message, Throwable cause) {
		// The level is set after construction; by then the message is already prefixed, for
		// example "svc:bad param".
		ParamBuildException ex = new ParamBuildException(message, cause);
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
	public static ParamBuildException info(String message, Throwable cause) {
		ParamBuildException ex = new ParamBuildException(message, cause);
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
	public static ParamBuildException error(String message, Throwable cause) {
		ParamBuildException ex = new ParamBuildException(message, cause);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ParamBuildException warn(String message) {
		// An explicit null cause, so initCause on the result throws.
		ParamBuildException ex = new ParamBuildException(message, null);
		ex.setExecptionType(WARN);
		return ex;
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ParamBuildException info(String message) {
		ParamBuildException ex = new ParamBuildException(message, null);
		ex.setExecptionType(INFO);
		return ex;
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static ParamBuildException error(String message) {
		ParamBuildException ex = new ParamBuildException(message, null);
		// ERROR makes isError true and isWarn false on the result.
		ex.setExecptionType(ERROR);
		return ex;
	}
}
