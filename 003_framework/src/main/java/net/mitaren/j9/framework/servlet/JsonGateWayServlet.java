/*
 * Receives JSON or XML requests over POST, optionally framed by a marker header that carries a
 * password for a compressed body, runs them through GateWayService.doAction and writes the answer
 * back, compressing it when the result carries a password. GET only answers the API listing query.
 * The static encode is set in init and read by both handlers, so init must run first. The session
 * goes to ThreadContext for one POST and is cleared in a finally block on every exit. A session is
 * created only after a successful action from createSessionActionIds, and ValidityFilter lets
 * later calls with that session through without a token.
 */
package net.mitaren.j9.framework.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.mitaren.j9.framework.ErrorMsg;
import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.gateway.GateWayCache;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.GateWayService;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.ServletUtil;
import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.ZipUtil;

import org.slf4j.Logger;

public class JsonGateWayServlet extends HttpServlet {
	private static final Logger logger = LogFactory.getLogger(JsonGateWayServlet.class);
	/**
	 * Marker that opens and closes the signature header built by signatureData and parsed by
	 * doPost.
	 */
	public static final String zipHead = "--abc--";
	public static final String listApiQuery = "/.api";
	public static final byte[] zipHeadFlag = zipHead.getBytes();
	public static final int signatureSpaceLength = 40;
	/**
	 * Header size is marker, 40-byte signature area, marker; with a 7-byte marker, as in any
	 * ASCII-compatible default charset, this is 7 + 40 + 7 = 54.
	 */
	public static final int allSignatureSpaceLength = zipHeadFlag.length * 2 + signatureSpaceLength;
	/**
	 * Charset for responses and the fallback request charset; set once in init and shared by every
	 * instance.
	 */
	private static String encode;
	/**
	 * Body limit of 1 MiB (1048576 bytes); larger bodies are refused in doPost with
	 * errorReqTooBig.
	 */
	private static int maxRequestSize = 1024 * 1024;

	private static final String showType = "type";

	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_GET = "GET";

	// 允许创建session的登陆流程
	public static final Set<String> createSessionActionIds = new HashSet<String>();
	static {
		// ValidityFilter also demands a valid token for these actions when the caller has no
		// session.
		createSessionActionIds.add("common.login");
	}

	/**
	 * Actions ValidityFilter accepts without a session when the token passes, alongside
	 * createSessionActionIds.
	 */
	public static final Set<String> actionRemoteApi = new HashSet<String>();

	private static final long serialVersionUID = -5616816217378257380L;

	/**
	 * Padding for the unused part of the signature area; the receiver drops it through
	 * String.trim, which strips characters up to U+0020.
	 */
	private static final byte blankByte = 0;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/plain; charset=" + encode);
		// A missing type parameter, or one that converts to null, falls back to 1.
		Integer type = ConvertUtil.toInteger(request.getParameter(showType));
		if (type == null) {
			type = 1;
		}
		// Any other GET gets an empty body with Content-Length 0.
		String result = "";
		if (isListApiQuery(request)) {
			result = GateWayCache.getAllApiDefine(type);
		}
		OutputStream os = response.getOutputStream();
		// A null listing writes nothing to the stream.
		if (result != null) {
			byte[] resultBytes = result.getBytes(encode);
			response.setIntHeader("Content-Length", resultBytes.length);
			response.setHeader("connection", "close");
			os.write(resultBytes);
			os.flush();
			os.close();
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}

	public static boolean isListApiQuery(HttpServletRequest request) {
		String path = request.getRequestURI();
		// Matches by suffix, so any path ending in /.api qualifies; ValidityFilter uses the same
		// test to skip its checks.
		if (HTTP_METHOD_GET.equalsIgnoreCase(request.getMethod()) && path.endsWith(listApiQuery)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares only the leading marker bytes; the caller must ensure data is at least that long,
	 * which doPost does by checking length > allSignatureSpaceLength first.
	 */
	private boolean checkZipHead(byte[] data) {
		for (int i = 0; i < zipHeadFlag.length; i++) {
			if (data[i] != zipHeadFlag[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the header doPost parses: marker, zero padding, signature right-aligned in the
	 * 40-byte area, marker, then data. With a 7-byte marker, signature "key" gives 7 marker bytes,
	 * 37 zeros, 3 key bytes, 7 marker bytes and the data, 54 + data.length bytes in all.
	 */
	public static byte[] signatureData(byte[] data, String signature) {
		byte[] signatureBuff = signature.getBytes();
		// A longer signature would overrun the fixed area and shift the body, so it is refused.
		if (signatureBuff.length > signatureSpaceLength) {
			throw InfrastructureException.error("Signature is longer than the available length");
		}
		byte[] finalData = new byte[allSignatureSpaceLength + data.length];
		int pos = 0;
		System.arraycopy(zipHeadFlag, 0, finalData, pos, zipHeadFlag.length);
		pos += zipHeadFlag.length;
		Arrays.fill(finalData, pos, pos + (signatureSpaceLength - signatureBuff.length), blankByte);
		pos = pos + (signatureSpaceLength - signatureBuff.length);
		System.arraycopy(signatureBuff, 0, finalData, pos, signatureBuff.length);
		pos += signatureBuff.length;
		System.arraycopy(zipHeadFlag, 0, finalData, pos, zipHeadFlag.length);
		pos += zipHeadFlag.length;
		System.arraycopy(data, 0, finalData, pos, data.length);
		return finalData;
	}

	/**
	 * Maps each header name to its first value, since getHeader returns only the first of repeated
	 * headers.
	 */
	protected Map<String, Object> getHeads(HttpServletRequest request) {
		Map<String, Object> result = new HashMap<String, Object>();
		Enumeration<String> e = request.getHeaderNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			result.put(name, request.getHeader(name));
		}
		return result;
	}

	private String buildRequestIp(HttpServletRequest request) {
		return request.getRemoteAddr() + ":" + request.getRemotePort();
	}

	private String buildRequestPath(HttpServletRequest request) {
		String queryStr = request.getQueryString();
		// Example: host h, port 8080, URI /gw and query a=1 give h:8080/gw?a=1.
		return request.getServerName() + ":" + request.getServerPort() + request.getRequestURI() + (queryStr == null ? "" : "?" + queryStr);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String requestEncode = request.getCharacterEncoding();
			// Clients that send no charset are read with the configured encode.
			if (StringUtil.checkNullOrEmpty(requestEncode)) {
				requestEncode = encode;
			}
			// Recorded before the body is read, so they are already set on every error path below.
			ServletUtil.setRequestIp(this.buildRequestIp(request));
			ServletUtil.setRequestPath(this.buildRequestPath(request));

			byte[] requestData = null;
			ByteArrayOutputStream zout = new ByteArrayOutputStream();
			// Bytes past maxRequestSize are counted, not kept.
			InputStream in = request.getInputStream();
			byte[] buff = new byte[4096];
			long requestSize = 0;
			int n = 0;
			while ((n = in.read(buff)) != -1) {
				// Once one chunk would cross the limit, requestSize stays above it and every later
				// chunk is dropped too; the first chunk is at most 4096 bytes and is always kept.
				if (requestSize + n <= maxRequestSize) {
					zout.write(buff, 0, n);
				}
				requestSize += n;
			}
			requestData = zout.toByteArray();
			String json = null;
			// Bodies under 3 bytes are refused; toByteArray always returns an array, so
			// requestData is not null here.
			if (requestData == null || requestData.length < 3) {
				// no data
				ServletUtil.writeError(ErrorMsg.errorReqTooSmall, response, null, logger);
				return;
			} else if (requestSize > maxRequestSize) {
				ServletUtil.writeError(ErrorMsg.errorReqTooBig, response, null, logger, requestSize, maxRequestSize);
				return;
			} else {
				// A framed body must be longer than the header and start with the marker; anything
				// else is decoded as plain text in requestEncode.
				if (requestData != null && requestData.length > allSignatureSpaceLength && checkZipHead(requestData)) {
					byte[] messageSignatureBuff = new byte[allSignatureSpaceLength];
					System.arraycopy(requestData, 0, messageSignatureBuff, 0, allSignatureSpaceLength);
					String flag = new String(messageSignatureBuff);
					// Requires the closing marker at the end of the header; without it json stays
					// null and isValidityRequest rejects the request below.
					if (flag.endsWith(zipHead)) {
						int len = requestData.length - allSignatureSpaceLength;
						byte[] bodyBuff = new byte[len];
						System.arraycopy(requestData, allSignatureSpaceLength, bodyBuff, 0, len);
						// Removing both markers and trimming the zero padding leaves the signature
						// as the password. A leading # selects the custom-password path with the #
						// stripped, any other non-empty value AES, and an empty one a plain unzip.
						String passWord = flag.replace(zipHead, "").trim();
						try {
							if (!StringUtil.checkNullOrEmpty(passWord)) {
								if (passWord.startsWith("#")) {
									// 自定义密码
									json = ZipUtil.unZipDataCustomPass(bodyBuff, passWord.substring(1), requestEncode);
								} else {
									json = ZipUtil.unZipDataAesCrypto(bodyBuff, passWord, requestEncode);
								}
							} else {
								json = ZipUtil.unZipData(bodyBuff, requestEncode);
							}
						} catch (Throwable e) {
							// Any decoding failure, errors included, is reported as
							// errorResolutionReqError and ends the request.
							ServletUtil.writeError(ErrorMsg.errorResolutionReqError, response, null, logger, e.getMessage());
							return;
						} finally {
							requestData = null;
							messageSignatureBuff = null;
						}
					}
				} else {
					json = new String(requestData, requestEncode);
				}
			}
			ServletOutputStream sop = response.getOutputStream();
			try {
				if (!isValidityRequest(json)) {
					ServletUtil.writeError(ErrorMsg.errorRequestInvalid, response, null, logger);
					return;
				}
				// 优化：未被请求时，无需创建session。
				HttpSession session = request.getSession(false);
				// Only an existing session is handed to actions, under the ThreadContext key
				// _httpSession.
				if (session != null) {
					ThreadContext.putThreadContext("_httpSession", session);
				}
				GateWayServletResult result = GateWayService.doAction(json);
				String actionId = request.getHeader("actionId");
				// A session is created only after a listed action succeeds; ValidityFilter then
				// passes later calls that carry it.
				if (session == null && actionId != null && createSessionActionIds.contains(actionId) && !result.isError()) {
					request.getSession();
				}
				String resultJson = result.getResult();
				String passWord = result.getPassWord();
				// The result password chooses compression the same way the request password did;
				// see resultData.
				response.setCharacterEncoding(encode);
				response.setContentType("text/javascript;charset=" + encode);
				resultData(sop, resultJson, passWord);
				sop.flush();
			} finally {
				// Closing in finally ends the response even when validation fails or doAction
				// throws.
				sop.close();
			}
		} finally {
			// Clears per-thread values so a pooled container thread does not carry this request's
			// session into the next one.
			ThreadContext.clearThreadContext();
		}
	}

	/**
	 * Accepts only text starting with < or {, so a JSON array or leading whitespace fails.
	 */
	private static boolean isValidityRequest(String requestData) {
		if (requestData == null) {
			return false;
		}
		if (requestData.startsWith("<")) {
			return true;
		}
		if (requestData.startsWith("{")) {
			return true;
		}
		if (requestData.startsWith("{")) {
			return true;
		}
		return false;
	}

	/**
	 * A # prefix uses the custom password without the #, any other non-empty password AES, and no
	 * password writes output as encode bytes, writing nothing for null or empty output.
	 */
	private static void resultData(ServletOutputStream sop, String output, String passWord) throws UnsupportedEncodingException, IOException {
		if (!StringUtil.checkNullOrEmpty(passWord)) {
			if (passWord.startsWith("#")) {
				// 自定义密码
				ZipUtil.zipDataCustomPass(output, sop, passWord.substring(1), encode);
			} else {
				ZipUtil.zipDataAesCrypto(output, sop, passWord, encode);
			}
		} else {
			if (!StringUtil.checkNullOrEmpty(output)) {
				sop.write(output.getBytes(encode));
			}
		}
	}

	/**
	 * An encode init parameter overrides the global configuration; the value is then read back
	 * from it, so servlet and configuration agree.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String encodeParam = config.getInitParameter("encode");
		if (!StringUtil.checkNullOrEmpty(encodeParam)) {
			ConfigAbs.getConfig().setEncode(encodeParam);
		}
		encode = ConfigAbs.getConfig().getEncode();
	}
}
