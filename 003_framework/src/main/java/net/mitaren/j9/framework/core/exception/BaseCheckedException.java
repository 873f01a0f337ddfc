/*
 * Base for checked exceptions that carry a severity level, WARN by default, and a message prefixed
 * with the configured service name. Subclasses set the level through setExecptionType and test it
 * with the is methods.
 */
package net.mitaren.j9.framework.core.exception;

import net.mitaren.j9.framework.loader.config.ConfigAbs;

public abstract class BaseCheckedException extends Exception implements ExceptionDefinition {

	private static final long serialVersionUID = -3836184044209049266L;

	public BaseCheckedException(String message) {
		// The message becomes "<serviceName>:<message>", for example "order:stock low"; with no
		// service name it stays as given.
		super(buildMsg(message));
	}

	public BaseCheckedException(String message, Throwable cause) {
		super(buildMsg(message), cause);
	}

	public BaseCheckedException(Throwable cause) {
		// No prefix is added here; the message is derived from the cause alone.
		super(cause);
	}

	protected Integer execptionType = WARN;

	protected static String buildMsg(String message) {
		if (ConfigAbs.getServiceName() != null) {
			return ConfigAbs.getServiceName() + ":" + message;
		} else {
			return message;
		}
	}

	public boolean isError() {
		// == compares Integer references. It matches because the constants and autoboxed small
		// values share cached instances, so set the level with the constants, not with new Integer
		// objects.
		return ERROR == this.execptionType;
	}

	public boolean isInfo() {
		return INFO == this.execptionType;
	}

	public boolean isWarn() {
		return WARN == this.execptionType;
	}

	public Integer getExceptionType() {
		return this.execptionType;
	}

	public void setExecptionType(Integer execptionType) {
		this.execptionType = execptionType;
	}
}
