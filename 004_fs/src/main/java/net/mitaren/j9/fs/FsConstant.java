/*
 * Shared string constants for the file-store client: request parameter names sent to the remote
 * service, the flag values those parameters take, and the separators and suffix used in keys and
 * paths.
 */
package net.mitaren.j9.fs;

public class FsConstant {
	public final static String jspReqKeyCode = "code";
	
	public final static String jspReqKeyDownloadType = "dt";
	
	public final static String jspReqKeyDeleteType = "dl";
	
	public final static String infoFileSuffix = ".info";
	
	public final static String discreteTypeFlag = "*";
	
	public final static String keyFlag = ":";
	
	public final static String pathFlag = "/";
	
	public final static String downloadTypeAttachment = "1";
	public final static String deleteTypeNotReturn = "1";
	public final static String deleteTypeReturn = "2";
	
}
