package net.mitaren.j9.framework.util.httpClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.StringUtil;

/** http响应内容. Filled by HttpClientWrapper from one response. */
public class ResponseContent {

	private int statusCode;
	/** Charset of the body, from Content-Encoding or the Content-Type charset. */
	private String encoding;
	/** filename of a Content-Disposition attachment */
	private String aattachmentFileName;
	/** Stays null when the response sets no cookie. */
	private Map<String, String> cookies;
	/** Every other header, keyed by its name. */
	private Map<String, String> headers = new HashMap<String, String>();
	/** Media type only, e.g. "text/html". */
	private String contentType;
	/** Raw Content-Type header value, e.g. "text/html; charset=UTF-8". */
	private String contentTypeString;
	private byte[] contentBytes;

	public ResponseContent() {

	}

	/**
	 * Decodes the body with the response encoding, or with the configured encoding when the
	 * response names none. A missing body gives null.
	 */
	public String getContent() throws UnsupportedEncodingException {
		if (StringUtil.checkNullOrEmpty(encoding)) {
			return getContent(ConfigAbs.getConfig().getEncode());
		}
		return getContent(encoding);
	}

	public String getContent(String encoding) throws UnsupportedEncodingException {
		if (contentBytes == null) {
			return null;
		}
		return new String(contentBytes, encoding);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getAattachmentFileName() {
		return aattachmentFileName;
	}

	public void setAattachmentFileName(String aattachmentFileName) {
		this.aattachmentFileName = aattachmentFileName;
	}

	public Map<String, String> getCookies() {
		return cookies;
	}

	public void setCookies(Map<String, String> cookies) {
		this.cookies = cookies;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentTypeString(String contentTypeString) {
		this.contentTypeString = contentTypeString;
	}

	public byte[] getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(byte[] contentBytes) {
		this.contentBytes = contentBytes;
	}
}
