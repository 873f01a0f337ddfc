package net.mitaren.j9.framework.core.exception;

import java.io.PrintWriter;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Checked exception whose message carries the service-name prefix; nested LogicExceptions unwrap.
 */
public class LogicException extends BaseCheckedException {

	private static final long serialVersionUID = -8275450005801711388L;

	public LogicException(String message) {
		super(message);
	}

	public LogicException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogicException(Throwable cause) {
		super(cause);
	}

	/**
	 * For a LogicException cause, this prints that trace instead of its own, recursively.
	 */
	public void printStackTrace(PrintWriter s) {
		Throwable ex = this.getCause();
		if (ex instanceof LogicException) {
			ex.printStackTrace(s);
		} else {
			super.printStackTrace(s);
		}
	}

	/**
	 * Only LogicException causes are unwrapped; the first other cause, or null, is returned.
	 */
	// not a SOAP fault property: JAXB can't map Throwable, and CXF recurses on LogicException
	@XmlTransient
	public Throwable getRawCause() {
		Throwable ex = this.getCause();
		if (ex instanceof LogicException) {
			return ((LogicException) ex).getRawCause();
		} else {
			return ex;
		}
	}

	/**
	 * 获得实际会抛到BaseExceptionServer的logic exception
	 * */
	@XmlTransient
	public LogicException getRawLogicException() {
		Throwable ex = this.getCause();
		if (ex instanceof LogicException) {
			return ((LogicException) ex).getRawLogicException();
		} else {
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
	public static LogicException warn(String message, Throwable cause) {
		LogicException ex = new LogicException(message, cause);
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
	public static LogicException info(String message, Throwable cause) {
		LogicException ex = new LogicException(message, cause);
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
	public static LogicException error(String message, Throwable cause) {
		LogicException ex = new LogicException(message, cause);
		ex.setExecptionType(ERROR);
		return ex;
	}

	/**
	 * 抛出一个warn级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static LogicException warn(String message) {
		// An explicit null cause gives the same result as LogicException(message).
		LogicException ex = new LogicException(message, null);
		ex.setExecptionType(WARN);
		return ex;
	}

	/**
	 * 抛出一个info级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static LogicException info(String message) {
		LogicException ex = new LogicException(message, null);
		ex.setExecptionType(INFO);
		return ex;
	}

	/**
	 * 抛出一个error级别异常
	 * 
	 * @param message
	 * @return
	 */
	public static LogicException error(String message) {
		LogicException ex = new LogicException(message, null);
		ex.setExecptionType(ERROR);
		return ex;
	}
}
