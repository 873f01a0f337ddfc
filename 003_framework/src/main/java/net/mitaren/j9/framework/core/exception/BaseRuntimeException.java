/*
 * Unchecked counterpart of the checked base, with the same severity level and WARN default, but
 * the message is passed through without a service-name prefix.
 */
package net.mitaren.j9.framework.core.exception;

public abstract class BaseRuntimeException extends RuntimeException implements ExceptionDefinition {

	private static final long serialVersionUID = -2063545098188059050L;

	public BaseRuntimeException(String message) {
		super(message);
	}
	
	public BaseRuntimeException(String message,Throwable cause) {
		super(message,cause);
	}

	public BaseRuntimeException(Throwable cause) {
		super(cause);
	}

	protected Integer execptionType = WARN;
	
	public boolean isError() {
		// Compares Integer references, so the level must be set from the ExceptionDefinition
		// constants for these checks to match.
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
