/*
 * Sends GET and POST requests through Apache HttpClient and turns each reply into a
 * ResponseContent holding the status, headers, cookies, charset, attachment name and body bytes. A
 * static block builds one pooled connection manager for plain and TLS sockets, and every
 * constructor call rebuilds the static client on that pool. Each instance holds the state for its
 * next request: a raw body, form pairs, multipart parts and custom headers. Callers set that
 * state, call getResponse, postNV or postEntity, then call clearNVBodies. After the reply is read,
 * the connection is released and the response closed in a finally block.
 */
package net.mitaren.j9.framework.util.httpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.StringUtil;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.CharsetUtils;
import org.apache.http.util.EntityUtils;

/** http请求类(HttpClient). get和post的http请求都只能使用同一个HttpClientWrapper实例发起，否则参数混乱 */
public class HttpClientWrapper {

	/**
	 * Static and reassigned by every constructor, so all instances send through the client built
	 * by the most recent constructor call.
	 */
	private static CloseableHttpClient client;

	/**
	 * Per-instance timeouts built in the constructor; getResponse applies them, postEntity does
	 * not.
	 */
	private RequestConfig requestConfig ;
	public static PoolingHttpClientConnectionManager getConnManager() {
		return connManager;
	}

	/**
	 * Stays null if building the SSL context throws, because the static block swallows both
	 * checked exceptions.
	 */
	private static PoolingHttpClientConnectionManager connManager = null;

	/**
	 * Read only by getEncode1; the request methods take their charset as a parameter instead.
	 */
	private String encode;
	private static final int DefaultPort = 80;
	/**
	 * Finds a charset parameter in any letter case, with optional spaces around '='; for
	 * "text/html; Charset = UTF-8" group 1 is "UTF-8".
	 */
	private static final Pattern encodeReg = Pattern.compile("[cC][hH][aA][rR][sS][eE][tT][ ]*[=][ ]*([\\w-]*)");
	/**
	 * Characters that encodeURL always percent-encodes; 92 is the backslash and 8216 is the left
	 * single quotation mark.
	 */
	static Set<Character> BEING_ESCAPED_CHARS = new HashSet<Character>();
	private static final String ProtocolSeparator = "://";
	private static final String PortSeparator = ":";
	private static final String HostSeparator = "/";
	private static final String DirSeparator = "/";
	static {
		SSLContext sslcontext = null;
		try {
			// build() initialises the context with the platform's default trust managers
			sslcontext = SSLContexts.custom().useProtocol("TLS").build();
			// Maps the "http" and "https" scheme names to socket factories, and https uses the TLS
			// context built above.
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
					.<ConnectionSocketFactory>create()
					.register("http",PlainConnectionSocketFactory.INSTANCE)
					.register("https", new SSLConnectionSocketFactory(sslcontext)).build();
			connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			// Create socket configuration
			connManager.setDefaultSocketConfig(SocketConfig.custom().setTcpNoDelay(true).build());
			// Create message constraints
			MessageConstraints messageConstraints = MessageConstraints.custom().setMaxHeaderCount(200).build();
			// Create connection configuration
			ConnectionConfig.Builder ccbuilder = ConnectionConfig.custom();
			// Bytes that do not decode as UTF-8 on the connection are dropped rather than raising
			// an error.
			ccbuilder.setMalformedInputAction(CodingErrorAction.IGNORE)
					.setUnmappableInputAction(CodingErrorAction.IGNORE).setCharset(Consts.UTF_8)
					.setMessageConstraints(messageConstraints);
			connManager.setDefaultConnectionConfig(ccbuilder.build());
			// With 40 connections per route, the 400 total is reached only when ten or more hosts
			// are busy at once.
			connManager.setMaxTotal(400);
			connManager.setDefaultMaxPerRoute(40);
		} catch (KeyManagementException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		for (char c : new char[] { ' ', 92,8216, ']', '!', '^', '#', '`', '$', '{', '%', '|', '}', '(', '+', ')', '<', '>', ';',
				'[' })
			BEING_ESCAPED_CHARS.add(new Character(c));
	}

	private enum VERBTYPE {
		GET, POST
	}

	/**
	 * When not null, POSTs send this text as the entity in place of the form pairs.
	 */
	private String body = null;
	/** 请求uri */
	private String uri;
	/** 请求协议 */
	private String protocol;
	/** 服务器地址 */
	private String host;
	/** 服务端口 */
	private int port;
	/** html 资源所在目录 */
	private String dir;

	/**
	 * Form pairs in insertion order; duplicates are kept and each one is sent.
	 */
	private List<NameValuePair> nameValuePostBodies;
	/**
	 * Multipart parts; a non-empty list makes postEntity send multipart/form-data.
	 */
	private List<ContentBody> contentBodies;
	/** 自定义请求头信息 */
	private Map<String, String> httpHeaders;

	/**
	 * The three timeouts are unboxed into int, so a null argument throws NullPointerException;
	 * Expect: 100-continue is turned off.
	 */
	public HttpClientWrapper(final Integer ConnectionRequestTimeout,final Integer ConnectTimeout,final Integer SocketTimeout) {
		contentBodies = new ArrayList<ContentBody>();
		nameValuePostBodies = new LinkedList<NameValuePair>();
		client = HttpClients.custom().setConnectionManager(connManager).build();
		requestConfig = RequestConfig.custom().setConnectionRequestTimeout(ConnectionRequestTimeout).
			setConnectTimeout(ConnectTimeout).setSocketTimeout(SocketTimeout) .setExpectContinueEnabled(false).build();

	}

	/**
	 * The shared client that the next request of this wrapper goes through.
	 */
	public CloseableHttpClient getClient() {
		return client;
	}

	/**
	 * Takes its charset from the global config, not from getEncode1.
	 */
	public ResponseContent getResponse(String url) throws HttpException, IOException {
		// 设置文本内容的转码
		return getResponse(url,ConfigAbs.getConfig().getEncode(), VERBTYPE.GET, null);
	}

	public ResponseContent getResponse(String url, String encode) throws HttpException, IOException {
		// 设置文本内容的转码
		return getResponse(url,encode, VERBTYPE.GET, null);
	}

	/**
	 * Sends the raw body if one is set, otherwise the form pairs, URL-encoded with the given
	 * charset.
	 */
	public ResponseContent postNV(String url, String encode) throws HttpException, IOException {
		// 设置文本内容的转码
		return getResponse(url,encode, VERBTYPE.POST, null);
	}

	/**
	 * 打开输入连接
	 * 
	 * @return 响应内容
	 * @throws IOException
	 * @throws HttpException
	 */
	public ResponseContent getResponse(String url,String encode, VERBTYPE type, String contentType) throws HttpException,
			IOException {
		// A null url returns null without sending anything.
		if (url == null)
			return null;

		String requestUrl = url;
		// With a null charset the url is sent as given, without encodeURL.
		if(encode != null) {
			requestUrl = encodeURL(requestUrl.trim(),encode);
		}
		HttpRequestBase httpRequest = null;
		// A null type leaves httpRequest null, and the setConfig call below then throws
		// NullPointerException.
		if (VERBTYPE.GET==type) {
			httpRequest = getHttpGet(requestUrl);
		} else if (VERBTYPE.POST==type) {
			parseUrl(requestUrl);
			HttpPost httppost = getHttpPost(toUrl());
			if (body != null) {
				httppost.setEntity(new StringEntity(body,encode));
			} else {
				httppost.setEntity(new UrlEncodedFormEntity(getNVBodies(), encode));
			}
			httpRequest = httppost;
		}
		if (contentType != null) {
			httpRequest.addHeader("Content-Type", contentType);
		}
		httpRequest.setConfig(requestConfig);
		// Added after the custom headers with addHeader, so a caller-supplied User-Agent goes out
		// as a second header.
		httpRequest.addHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322)");
		// getResponseContent takes over the response and closes it once the content has been read.
		CloseableHttpResponse response = client.execute(httpRequest);
		return getResponseContent(httpRequest,response);
	}

	/**
	 * Returns only the MIME type without parameters: "text/html; charset=UTF-8" gives "text/html";
	 * a header that fails to parse gives null.
	 */
	private String getResponseContentType(final HttpEntity entity) {
		Header header = entity.getContentType();
		if (header == null)
			return null;
		String value = null;
		try {
			HeaderElement[] headerElements = header.getElements();
			if ((headerElements != null) && (headerElements.length > 0))
				value = headerElements[0].getName();
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns the full header value, parameters included.
	 */
	private String getResponseContentTypeString(final HttpEntity entity) {
		org.apache.http.Header header = entity.getContentType();
		if (header == null)
			return null;
		return header.getValue();
	}

	/**
	 * A lower-cased Content-Encoding is stored first, and a Content-Type charset fills the
	 * encoding only while it is still empty. Content-Disposition, Content-Type and Set-Cookie are
	 * not copied into getHeaders(). Other headers are keyed by name, so a repeated name keeps its
	 * last value.
	 */
	private void getResponseContent(final HttpEntity entity, Header[] allHeaders, ResponseContent responseContent)
			throws IOException {
		Header header = entity == null ? null : entity.getContentEncoding();
		if (header != null)
			responseContent.setEncoding(header.getValue().toLowerCase());
		String contentType = entity == null ? null : getResponseContentType(entity);
		if (allHeaders != null) {
			for (Header allHeader : allHeaders) {
				String name = allHeader.getName();
				if ("Content-Disposition".equals(name)) {
					HeaderElement[] headerElements = allHeader.getElements();
					if (headerElements != null) {
						for (HeaderElement h : headerElements) {
							if ("attachment".equals(h.getName())) {
								NameValuePair nameValuePair = h.getParameterByName("filename");
								if (nameValuePair != null) {
									responseContent.setAattachmentFileName(nameValuePair.getValue());
								}
							}
						}
					}
				} else if ("Content-Type".equals(name)) {
					String value = allHeader.getValue();
					java.util.regex.Matcher matcher = encodeReg.matcher(value);
					if (matcher.find()) {
						if (StringUtil.checkNullOrEmpty((responseContent.getEncoding())))
							responseContent.setEncoding(matcher.group(1));
					}
				} else if ("Set-Cookie".equals(name)) {
					// One map collects the cookies from every Set-Cookie header, so attributes
					// such as Path also end up as entries.
					Map<String, String> cookies = responseContent.getCookies() == null ? new HashMap<String, String>() : responseContent.getCookies();
					addCookies(allHeader, cookies);
					// A response whose cookie map is empty keeps its previous cookie value.
					if (cookies.size() > 0) {
						responseContent.setCookies(cookies);
					}
				} else
					responseContent.getHeaders().put(name, allHeader.getValue());
			}
		}
		// A response without a body, such as 204, keeps a null content.
		if (entity == null)
			return;
		responseContent.setContentType(contentType);
		responseContent.setContentTypeString(getResponseContentTypeString(entity));
		// Reads the whole body into memory, which consumes the entity stream.
		responseContent.setContentBytes(EntityUtils.toByteArray(entity));
	}

	/**
	 * Splits on ';' without trimming: "a=1; Path=/" gives "a"→"1" and " Path"→"/", and a part with
	 * no '=' maps to null.
	 */
	private static void addCookies(final org.apache.http.Header header, Map<String, String> headerMap) {
		String value = header.getValue();
		String[] valueStr = value.split(";");
		if (valueStr != null) {
			for (String s : valueStr) {
				int i = s.indexOf("=");
				String name = null;
				String v = null;
				if (i > -1) {
					name = s.substring(0, i);
					v = s.substring(i + 1);
				} else
					name = s;
				if (name != null) {
					headerMap.put(name, v);
				}
			}
		}
	}

	/**
	 * Custom headers go first, then "connection: close", so each request asks the server to close
	 * the socket after replying.
	 */
	private HttpPost getHttpPost(String url) {
		final HttpPost httpPost = new HttpPost(url);
		if (httpHeaders != null)
			for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
				httpPost.addHeader(entry.getKey(), entry.getValue());
			}
		httpPost.addHeader("connection", "close");
		return httpPost;
	}

	/**
	 * Same header handling as getHttpPost; the URL is used as given and is not parsed.
	 */
	private HttpGet getHttpGet(String requestUrl) {
		HttpGet get = new HttpGet(requestUrl);
		if (httpHeaders != null)
			for (Map.Entry<String, String> entry : httpHeaders.entrySet()) {
				get.addHeader(entry.getKey(), entry.getValue());
			}
		get.addHeader("connection", "close");
		return get;
	}

	/**
	 * The finally block closes the response even when reading the body throws.
	 */
	private ResponseContent getResponseContent(HttpRequestBase httpRequest,final CloseableHttpResponse response) throws
			IOException {
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			ResponseContent responseContent = new ResponseContent();
			responseContent.setStatusCode(statusLine.getStatusCode());
			getResponseContent(entity, response.getAllHeaders(), responseContent);
			return responseContent;
		} finally {
			close(entity,httpRequest,response);
		}
	}

	/**
	 * Multipart takes precedence over the raw body, and the raw body over the form pairs. The URL
	 * skips encodeURL, and this path sets neither requestConfig nor the User-Agent header.
	 */
	public ResponseContent postEntity(String url, String encode) throws HttpException, IOException {
		if (url == null)
			return null;
		CloseableHttpResponse response = null;
		HttpEntity realPostEntity = null;
		parseUrl(url);
		HttpPost httppost = getHttpPost(toUrl());
		if (getContentBodies().size() > 0) {
			
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE mode writes only the Content-Disposition header on each part.
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Each form pair becomes a text/plain part in the given charset; every content body is
			// added under the part name "file".
			for (NameValuePair nameValuePair : getNVBodies()) {
				builder.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), ContentType.create("text/plain", encode)));
			}
			for (ContentBody contentBody : getContentBodies()) {
				builder.addPart("file", contentBody);
			}
			builder.setCharset(CharsetUtils.get(encode));
			realPostEntity = builder.build();
		} else if (body != null) {
			realPostEntity = new StringEntity(body, encode);
		} else
			realPostEntity = new UrlEncodedFormEntity(getNVBodies(), encode);
		httppost.setEntity(realPostEntity);
		HttpRequestBase httpRequest = httppost;
		try {
			// If execute throws, response stays null, and close skips it.
			response=client.execute(httppost);
			return getResponseContent(httpRequest,response);
		} finally {
			// The request entity holds nothing to release, and a multipart one cannot give its content.
			close(null,httpRequest,response);
		}
	}

	/**
	 * The connection is released first, then the entity stream and the response are closed; null
	 * arguments are skipped.
	 */
	private void close(HttpEntity entity,HttpRequestBase httpRequest,CloseableHttpResponse response)  throws IOException {
		if (httpRequest != null)
			httpRequest.releaseConnection();
		if (entity != null) {
			entity.getContent().close();
		}
		if (response != null) {
			response.close();
		}
	}

	/**
	 * Returns null instead of an empty array when there are no pairs.
	 */
	public NameValuePair[] getNVBodyArray() {
		List<NameValuePair> nbs = getNVBodies();
		if (nbs == null || nbs.isEmpty())
			return null;
		int i = 0;
		NameValuePair[] nv = new NameValuePair[nbs.size()];
		for (NameValuePair n : nbs)
			nv[i++] = n;
		return nv;
	}

	/**
	 * A read-only view that follows later addNV and clearNVBodies calls; adding to it throws
	 * UnsupportedOperationException.
	 */
	public List<NameValuePair> getNVBodies() {
		return java.util.Collections.unmodifiableList(nameValuePostBodies);
	}

	/**
	 * 将字符串编码成urlencode styleedString. 字符集转换由Http自身完成
	 * 
	 * @param url
	 *            待编码的字符串
	 * @param encodeType
	 *            欲将字符串转换成什么字符集的编码方式，如GB2312、UTF-8
	 * @return 已经用%方式编码过的可以在url中应用的字符串
	 */
	public static String encodeURL(String url, String encodeType) {
		// '\n' is dropped. Each listed character, each '\r' and each character above 126 is
		// encoded one at a time with URLEncoder. '/', '?', '&', '=' and ':' stay as they are.
		// Because '%' is in the set, "%20" becomes "%2520".
		if (url == null)
			return null;
		if (encodeType == null)
			return url;

		StringBuffer noEncodeBuf = new StringBuffer();

		for (int i = 0; i < url.length(); i++) {
			char currentChar = url.charAt(i);
			if (currentChar != '\n')// 换行符直接丢弃
			{
				if (BEING_ESCAPED_CHARS.contains(new Character(currentChar)) || currentChar == '\r'
						|| currentChar > 126) {
					// 必须用%方式来编码
					try {
						// An unsupported charset name throws here, and the character is then
						// appended unencoded.
						noEncodeBuf.append(URLEncoder.encode(String.valueOf(currentChar), encodeType));
					} catch (Exception e) {
						noEncodeBuf.append(currentChar);
					}
				} else
					noEncodeBuf.append(currentChar);
			}
		}
		// URLEncoder writes a space as '+', and a literal '+' was already escaped as %2B, so "a
		// b+c" becomes "a%20b%2Bc".
		return noEncodeBuf.toString().replaceAll("\\+", "%20");
	}

	/**
	 * Every field is reset first, so nothing carries over from the previous URL; an empty url
	 * leaves uri as "/".
	 */
	private void parseUrl(String url) {
		protocol = null;
		host = null;
		port = DefaultPort;
		dir = "/";
		uri = dir;

		if (url == null || url.length() == 0)
			return;
		String u = url.trim();
		// Get Protocol
		int protoIndex = 0;
		boolean hasProto = false;
		protoIndex = u.indexOf(ProtocolSeparator);
		// A scheme is recognised only when "://" occurs after the first character; without it uri
		// stays "/" and toUrl returns just "/".
		if (protoIndex > 0) {
			hasProto = true;
			protocol = u.substring(0, protoIndex);

			protoIndex += ProtocolSeparator.length();
		}

		// Get Host
		int hostIndex = 0;
		int portIndex = 0;
		int slashIndex = 0;
		int uriIndex = 0;
		int dirIndex = 0;

		if (hasProto) {
			portIndex = u.indexOf(PortSeparator, protoIndex);
			slashIndex = u.indexOf(HostSeparator, protoIndex);
			if (portIndex > 0 && slashIndex > portIndex) {
				host = u.substring(protoIndex, portIndex);
				hostIndex += portIndex + PortSeparator.length();
			} else {
				hostIndex = u.indexOf(HostSeparator, protoIndex);
				if (hostIndex > 0)
					host = u.substring(protoIndex, hostIndex);
				else
					host = u.substring(protoIndex);

				// -1 makes the port step below skip this URL.
				hostIndex = -1;
			}
		}

		// Get Port
		if (hasProto && hostIndex >= 0) {
			slashIndex = u.indexOf(HostSeparator, hostIndex);
			if (slashIndex > 0) {
				String p = u.substring(hostIndex, slashIndex); // 去掉后边的无关内容，删掉
																// "/"
				try {
					port = Integer.parseInt(p);
				} catch (Exception ee) {
				}

				uriIndex = slashIndex;
			} else {
				String p;
				int questionMarkIndex = u.indexOf("?");
				if (questionMarkIndex > 0)
					p = u.substring(hostIndex, questionMarkIndex);
				else
					p = u.substring(hostIndex);
				try {
					port = Integer.parseInt(p);
				} catch (Exception ee) {
				}
			}
		}

		// Get uri
		if (hasProto) {
			// uri runs from the first '/' after the scheme up to '?'; if '?' comes before that
			// '/', substring throws StringIndexOutOfBoundsException.
			slashIndex = u.indexOf(HostSeparator, protoIndex);
			int questionMarkIndex = u.indexOf("?");
			if (slashIndex > 0 && questionMarkIndex > 0) {
				uri = u.substring(slashIndex, questionMarkIndex);
			} else if (slashIndex > 0 && questionMarkIndex < 0) {
				uri = u.substring(slashIndex);
			}
		}
		// Get Dir
		if (uriIndex >= 0) {
			dirIndex = u.lastIndexOf(DirSeparator, uriIndex);
			if (dirIndex > 0)
				dir = u.substring(uriIndex, dirIndex + 1);
		}

	}

	/**
	 * Without a protocol only uri is returned; otherwise the result is scheme, host, a non-80
	 * port, then uri.
	 */
	private String toUrl() {
		StringBuffer url = new StringBuffer();

		if (protocol != null) {
			url.append(protocol);
			url.append(ProtocolSeparator);

			if (host != null)
				url.append(host);

			if (port != DefaultPort) {
				url.append(PortSeparator);
				url.append(port);
			}
		}
		url.append(uri);

		return url.toString();
	}

	/**
	 * Used by both POST paths in place of the form pairs; in postEntity, multipart parts still
	 * take precedence.
	 */
	public void setBody(final String body) {
		this.body = body;
	}

	public void addNV(final String name, final String value) {
		nameValuePostBodies.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Clears the caller's header map in place, since setHttpHeaders keeps the reference; content
	 * bodies are left untouched.
	 */
	public void clearNVBodies() {
		body = null;
		nameValuePostBodies.clear();
		if (httpHeaders != null)
			httpHeaders.clear();
	}

	/**
	 * A live list: parts added here are sent by the next postEntity call.
	 */
	public List<ContentBody> getContentBodies() {
		return contentBodies;
	}

	public Map<String, String> getHttpHeaders() {
		return httpHeaders;
	}

	/**
	 * Stores the map itself, so later changes by the caller show up in the next request.
	 */
	public void setHttpHeaders(final Map<String, String> httpHeaders) {
		this.httpHeaders = httpHeaders;
	}

	/**
	 * Falls back to the configured charset while setEncode has not been called.
	 */
	public String getEncode1() {
		if (encode == null)
			return ConfigAbs.getConfig().getEncode();
		return encode;
	}

	/**
	 * @param encode 设置编码
	 */
	public void setEncode(final String encode) {
		this.encode = encode;
	}

}
