/*
 * Severity levels, ERROR 1 up to INFO 3 plus LICENSE 4, with the accessors both exception bases
 * implement; the three is methods cover ERROR, WARN and INFO, and none covers LICENSE.
 */
package net.mitaren.j9.framework.core.exception;

public interface ExceptionDefinition {
	public static final Integer LICENSE = 4;
	public static final Integer INFO = 3;
	public static final Integer WARN = 2;
	public static final Integer ERROR = 1;

	public boolean isError();

	public boolean isInfo();

	public boolean isWarn();

	public Integer getExceptionType();

	public void setExecptionType(Integer execptionType);
}
