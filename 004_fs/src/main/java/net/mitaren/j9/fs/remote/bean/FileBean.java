/*
 * An immutable pair of name and content; the byte array is handed in and out without a copy.
 */
package net.mitaren.j9.fs.remote.bean;

/**
 * 从文件服务器取得（或删除时返回）的文件：附件名和内容
 */
public class FileBean {

	private final String fileName;

	private final byte[] fileBytes;

	public FileBean(String fileName, byte[] fileBytes) {
		this.fileName = fileName;
		this.fileBytes = fileBytes;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

}
