/*
 * Helpers for HTTP calls that return response bodies as strings, JSON objects or bytes.
 * sendPostData and sendGetData go through sendData, which uses HttpClientWrapper and lets a
 * RequestListener act on the client before the request and after a 200 response. The gateway
 * methods post a JSON body through HttpHelper, unwrap a result/errorId envelope, and copy any
 * response cookies into a map the caller supplies. fastPostData and the byte[] sendGateWayDataRaw
 * open a HttpURLConnection directly, post one body, and read the whole response into memory. Every
 * path that fails throws LogicException, except fastPostData with an empty url, which returns a
 * returnError string.
 */
package net.mitaren.j9.framework.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.httpClient.HttpClientWrapper;
import net.mitaren.j9.framework.util.httpClient.HttpHelper;
import net.mitaren.j9.framework.util.httpClient.ResponseContent;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.slf4j.Logger;

public class HttpClientUtil {

	private static final Logger log = LogFactory.getLogger(HttpClientUtil.class);
	/**
	 * Both timeouts are in milliseconds, as setConnectTimeout and setReadTimeout take them.
	 */
	private static final int CONNECTION_TIMEOUT = 1500;
	private static final int READ_TIMEOUT = 3000;
	/**
	 * Read from config once, when the class loads; any method given a null or blank encode falls
	 * back to it.
	 */
	private static final String DEFAULT_ENCODE = ConfigAbs.getConfig().getEncode();
	
	public final static String REQUEST_HEADER = "x-forwarded-for";

	/**
	 * sendData calls before with the client before the request is sent, and after with the decoded
	 * body only once the status is 200.
	 */
	public interface RequestListener {

		public void before(HttpClient client);

		public void after(HttpClient client, String ret) throws LogicException;
		
		public String getResponseCode();
	}

	/**
	 * Builds {Response:{Success:false,reason:'...'}}, with the reason inserted as given and
	 * nothing escaped.
	 */
	public static String returnError(String errorReason) {
		StringBuffer result = new StringBuffer();
		result.append("{Response:{Success:false,reason:'");
		result.append(errorReason);
		result.append("'}}");
		return result.toString();
	}

	public static String sendPostData(String url, Map<String, String> data, String encode, RequestListener listener) throws LogicException {

		return sendData(url, data, encode, listener, true);
	}
	
	
	public static String sendGetData(String url, Map<String, String> data, String encode, RequestListener listener) throws LogicException {

		return sendData(url, data, encode, listener, false);
	}

	/**
	 * Sends buildDataContent through HttpClientWrapper: as the form body of a POST, or appended to
	 * the url's query for a GET. Only status 200 counts as success; the body is decoded with encode.
	 */
	private static String sendData(String url, Map<String, String> data, String encode, RequestListener listener, boolean isPost) throws LogicException {
		if (StringUtil.checkNullOrEmpty(encode)) {
			encode = DEFAULT_ENCODE;
		}
		String dataContent = buildDataContent(data);
		HttpClientWrapper client = new HttpClientWrapper(HttpHelper.connectionRequestTimeout, CONNECTION_TIMEOUT, READ_TIMEOUT);
		if (listener != null) {
			listener.before(client.getClient());
		}
		ResponseContent response;
		String ret;
		try {
			if (isPost) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/x-www-form-urlencoded;charset=" + encode);
				client.setHttpHeaders(headers);
				client.setBody(dataContent);
				response = client.postEntity(url, encode);
			} else {
				// The query is encoded already, so a null encode keeps the wrapper from escaping it again.
				String query = StringUtil.checkNullOrEmpty(dataContent) ? "" : (url.indexOf('?') < 0 ? "?" : "&") + dataContent;
				response = client.getResponse(url + query, null);
			}
			ret = response.getContent(encode);
		} catch (Exception e) {
			throw new LogicException("send data error", e);
		}
		// The status is checked only after the body has been read and decoded.
		if (HttpStatus.SC_OK != response.getStatusCode()) {
			throw LogicException.error("send data error response code:[" + response.getStatusCode() + "]");
		}
		if (listener != null) {
			listener.after(client.getClient(), ret);
		}
		return ret;
	}

	public static void resetRequestHeader(HttpClient httpClient, String remoteIp) {
		
	}
	
	/**
	 * Returns null for a null map and "" for an empty one. Keys are written as they are; values
	 * are escaped with DEFAULT_ENCODE, whatever encode the caller gave, so {a:"1",b:"x&y"} becomes
	 * "a=1&b=x%26y", in the map's own iteration order.
	 */
	private static String buildDataContent(Map<String, String> data) throws LogicException {
		StringBuilder dataContent = new StringBuilder();
		if (data != null) {
			try {
				int count = 0;
				for (Map.Entry<String, String> entry : data.entrySet()) {
					if (count++ > 0) {
						dataContent.append("&");
					}
					dataContent.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), DEFAULT_ENCODE));
				}
			} catch (UnsupportedEncodingException e) {
				throw new LogicException("buildDataContent error", e);
			}
			return dataContent.toString();
		} else {
			return null;
		}
	}

	
	public static String getUrlData(String url, Integer connectTimeout) throws LogicException {
		try {
			return HttpHelper.getUrlRespContent(url, connectTimeout).getContent();
		} catch (UnsupportedEncodingException e) {
			throw LogicException.error("receive response encode error", e);
		}
	}
	
	
	/**
	 * Returns null for an empty body. It returns the "result" member when errorId is missing or
	 * JSON null and result is present. Otherwise it logs errorMsg, errorTime and errorId and
	 * throws with errorMsg. getAsJsonObject throws if result is not a JSON object.
	 */
	public static JsonObject sendJsonGateWayData(String url, JsonObject json, Map<String, String> headers, String encode, Map<String, String> cookies) throws LogicException {
		
		String result = sendGateWayData(url, json.toString(), headers, encode, cookies);
		if (StringUtil.checkNullOrEmpty(result)) {
			return null;
		}
		
		JsonObject resultJson = JsonUtil.parserJson(result);
		
		JsonElement jsonResult = resultJson.get("result");
		JsonElement errorId = resultJson.get("errorId");
		if((errorId == null || errorId.isJsonNull()) && jsonResult != null && !jsonResult.isJsonNull()) {
			
			return jsonResult.getAsJsonObject();
		}else{

			JsonElement errorMsg = resultJson.get("errorMsg");
			JsonElement errorTime = resultJson.get("errorTime");
			log.error(errorMsg + " at " + (errorTime == null ? null : errorTime.getAsString()) + "errorId{" + errorId + "}");
			throw LogicException.error(String.valueOf(errorMsg));
		}
	}
	
	
	public static String sendGateWayData(String url, String parame, Map<String, String> headers, String encode, Map<String, String> cookies) throws LogicException {
		if (StringUtil.checkNullOrEmpty(encode)) {
			encode = DEFAULT_ENCODE;
		}
		
		return sendGateWayDataRaw(url, parame, headers, encode, cookies);
	}
	
	
	/**
	 * On 200 the response cookies are merged into cookies, so the map must not be null whenever
	 * the response carries cookies. Any other status throws, with the response's errorMsg header
	 * added to the message.
	 */
	protected static String sendGateWayDataRaw(String url, String parame, Map<String, String> headers, String encode, Map<String, String> cookies) throws LogicException {
		
		ResponseContent response = HttpHelper.postJsonEntity(url, parame, headers, encode);
		if(response == null) {
			throw LogicException.error("er00");
		}
		
		int respCode = response.getStatusCode();
		if(HttpStatus.SC_OK == respCode) {
			
			try {
				if(response.getCookies() != null){
					cookies.putAll(response.getCookies());
				}
				return response.getContent();
			} catch (UnsupportedEncodingException e) {
				throw LogicException.error("send data error", e);
			}
			
		}else{
			
			String respMsg = response.getHeaders().get("errorMsg");
			String errorMsg = "send data error response code:[" + respCode + "]" + respMsg;
			log.error(errorMsg);
			throw LogicException.error(errorMsg);
		}
	}
	
	
	
	/**
	 * Default headers are set first, so a caller header with the same name replaces them.
	 */
	protected static byte[] sendGateWayDataRaw(String url, byte[] parameByte, Map<String, String> headers, String encode, Map<String, String> cookies) throws LogicException {

		if ((null == url || "".equals(url.trim()))) {
			throw LogicException.error("url is empty");
		}

		if (null == encode || "".equals(encode.trim())) {
			encode = DEFAULT_ENCODE;
		}

		HttpURLConnection urlConn = null;
		ByteArrayOutputStream responseArray = null;
		DataOutputStream dos = null;
		InputStream in = null;

		try {
			URL urlObj = new URL(url);
			urlConn = (HttpURLConnection) urlObj.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.setRequestProperty("accept", "*/*");
			urlConn.setRequestProperty("connection", "close");
			urlConn.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConn.setReadTimeout(READ_TIMEOUT);
			
			// 添加header
			if(headers != null && headers.size() > 0) {
				for(Map.Entry<String, String> header : headers.entrySet()) {
					urlConn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			
			// The body is written after connect, then the full response is buffered. Cookies are
			// taken from the headers only after the body has been read.
			urlConn.connect();

			dos = new DataOutputStream(urlConn.getOutputStream());
			dos.write(parameByte);
			dos.flush();

			responseArray = new ByteArrayOutputStream();
			in = urlConn.getInputStream();
			IOUtils.copy(in, responseArray);
			if(cookies != null){
				addCookies(urlConn, cookies);
			}
			return responseArray.toByteArray();
		} catch (Exception e) {
			// Stays 400 when no connection was opened or the status cannot be read; otherwise it
			// becomes the real status code and message.
			int respCode = HttpStatus.SC_BAD_REQUEST;
			String errorMsg = null;
			try {
				if (urlConn != null) {
					respCode = urlConn.getResponseCode();
					errorMsg = urlConn.getResponseMessage();
				}
			} catch (IOException e1) {
			}
			throw new LogicException("send data error[" + respCode + "," + (errorMsg == null ? "Undefined error" : errorMsg) + "]", e);
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			IOUtils.shutdownStream(dos);
			IOUtils.shutdownStream(responseArray);
			IOUtils.shutdownStream(in);
		}
	}
	
	
	private static void addCookies(HttpURLConnection urlConn, Map<String, String> cookies) {
		// Index 0 of HttpURLConnection's header fields is the status line, whose key is null;
		// starting there would end the loop at once.
		int i = 1;
		String headerFieldKey;
		while((headerFieldKey = urlConn.getHeaderFieldKey(i)) != null) {
			if(headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
				String value = urlConn.getHeaderField(i);
				// Every part of a Set-Cookie value is stored, attributes included and nothing
				// trimmed: "sid=abc; Path=/" puts "sid"→"abc" and " Path"→"/". A part without "="
				// is stored with a null value, and later headers overwrite earlier keys.
				String[] cookieInfos = value.split(";");
				if(cookieInfos != null) {
					for(String info : cookieInfos) {
						int p = info.indexOf("=");
						String key;
						String tmpValue;
						if(p > -1){
							key = info.substring(0, p);
							tmpValue = info.substring(p + 1);
						}else{
							key = info;
							tmpValue = null;
						}
						if(key != null) {
							cookies.put(key, tmpValue);
						}
					}
				}
			}
			i++;
		}
	}

	/**
	 * An empty url gives a returnError string rather than an exception; any other failure throws
	 * LogicException.
	 */
	public static String fastPostData(String url, Map<String, String> data, String encode) throws LogicException {

		if ((null == url || "".equals(url.trim()))) {
			return HttpClientUtil.returnError("Push address errors[url=" + url + "]");
		}

		if (null == encode || "".equals(encode.trim())) {
			encode = DEFAULT_ENCODE;
		}

		HttpURLConnection urlConn = null;
		ByteArrayOutputStream responseArray = null;
		DataOutputStream dos = null;
		InputStream in = null;

		try {
			URL urlObj = new URL(url);
			if (urlConn == null) {
				urlConn = (HttpURLConnection) urlObj.openConnection();
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setUseCaches(false);
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				urlConn.setRequestProperty("accept", "*/*");
				urlConn.setRequestProperty("connection", "close");
				urlConn.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConn.setReadTimeout(READ_TIMEOUT);
				urlConn.connect();
			}

			String dataContent = buildDataContent(data);
			// A null data map sends no body at all, while an empty map sends an empty one.
			if (dataContent != null) {
				dos = new DataOutputStream(urlConn.getOutputStream());
				dos.write(dataContent.getBytes(encode));
				dos.flush();
			}

			responseArray = new ByteArrayOutputStream();
			in = urlConn.getInputStream();
			IOUtils.copy(in, responseArray);
			// The response is decoded with the same encode that was used to write the body bytes.
			return new String(responseArray.toByteArray(), encode);
		} catch (Exception e) {
			throw new LogicException("send data error", e);
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			IOUtils.shutdownStream(dos);
			IOUtils.shutdownStream(responseArray);
			IOUtils.shutdownStream(in);
		}
	}
}
