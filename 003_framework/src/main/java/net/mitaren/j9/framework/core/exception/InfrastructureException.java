/*
 * Unchecked exception with a severity level, thrown for example by SqlPool.init. Chains of
 * InfrastructureException unwrap to the innermost one or its cause, and printStackTrace to a
 * PrintWriter prints from the innermost wrapper. Static factories set the level, and the ones
 * without a cause delegate with a null cause.
 */
package net.mitaren.j9.framework.core.exception;

import java.io.PrintWriter;

public class InfrastructureException extends BaseRuntimeException {

	private static final long serialVersionUID = 6291500019254640083L;

	public InfrastructureException(String message) {
		super(message);
	}

	public InfrastructureException(String message, Throwable cause) {
		super(message, cause);
	}

	public InfrastructureException(Throwable cause) {
		super(cause);
	}

	public void printStackTrace(PrintWriter s) {
		Throwable ex = this.getCause();
		if (ex instanceof InfrastructureException) {
			// Recurses through nested InfrastructureExceptions, so only the innermost one prints
			// its own frames and causes.
			ex.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}

	public Throwable getRawCause() {
		Throwable ex = this.getCause();
		if (ex instanceof InfrastructureException) {
			// Skips every InfrastructureException wrapper and returns the first cause of another
			// type, or null.
			return ((InfrastructureException) ex).getRawCause();
		} else {
			return ex;
		}
	}

	/**
	 * 获得实际会抛到BaseExceptionServer的infrastructure exception
	 * */
	public InfrastructureException getRawInfrastructureException() {
		Throwable ex = this.getCause();
		if (ex instanceof InfrastructureException) {
			return ((InfrastructureException) ex).getRawInfrastructureException();
		} else {
			// Reached when the cause is null or of another type.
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
	public static InfrastructureException warn(String message, Throwable cause) {
		// The message is kept as given, because the runtime base adds no service-name prefix.
		InfrastructureException ex = new InfrastructureException(message, cause);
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
	public static InfrastructureException info(String message, Throwable cause) {
		InfrastructureException ex = new InfrastructureException(message, cause);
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
	public static InfrastructureException error(String message, Throwable cause) {
		InfrastructureException ex = new InfrastructureException(message, cause);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static InfrastructureException warn(String message) {
		// Same as warn(message, cause) with a null cause, which fixes the cause so that a later
		// initCause fails.
		return warn(message, null);
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static InfrastructureException info(String message) {
		return info(message, null);
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static InfrastructureException error(String message) {
		return error(message, null);
	}
}
