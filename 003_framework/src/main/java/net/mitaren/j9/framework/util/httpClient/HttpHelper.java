/*
 * Static helpers that send one HTTP GET or POST per call through a newly built HttpClientWrapper
 * and return its ResponseContent, or null when any exception is caught and printed. Overloads
 * either use the three shared static timeouts or apply one given timeout to all three, and either
 * take an encoding or read the configured one. POST variants first copy the URL's query pairs into
 * the client through setParams, then add form parts, a stream or a string body before posting.
 */
package net.mitaren.j9.framework.util.httpClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.framework.loader.config.ConfigAbs;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;

public class HttpHelper {

    /**
     * Shared mutable defaults read whenever a client is built, so a setter call affects only later
     * requests; ClearHttpClientJob also uses socketTimeout as its idle-connection limit.
     */
    public static Integer socketTimeout = 60000;//请求获取数据的超时时间(单位毫秒)
    public static Integer connectTimeout = 3000;//设置连接超时时间(单位毫秒)
    public static Integer connectionRequestTimeout = 300000;// 从连接池获取连接的超时时间(单位毫秒)

    public static ResponseContent getUrlRespContent(String path) {
        HttpClientWrapper client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        ResponseContent rc = null;
        try {
            rc = client.getResponse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static ResponseContent getUrlRespContent(String path, Integer timeout) {
        // The single timeout fills all three limits, so 5000 caps pool wait, connect and socket
        // read at 5000 each.
        HttpClientWrapper client = new HttpClientWrapper(timeout, timeout, timeout);
        ResponseContent rc = null;
        try {
            rc = client.getResponse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static ResponseContent getUrlRespContent(String path, String encode) {
        HttpClientWrapper client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        ResponseContent rc = null;
        try {
            rc = client.getResponse(path, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static ResponseContent postUrl(String url, String encode) {
        return postUrl(url, encode, null);
    }

    public static ResponseContent postUrl(String url, String encode, Integer timeout) {
        HttpClientWrapper client;

        // A null timeout selects the shared static defaults; any other value is used for all three
        // limits.
        if (timeout == null) {
            client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        } else {
            client = new HttpClientWrapper(timeout, timeout, timeout);
        }

        ResponseContent rc = null;
        try {
            // The query pairs become name-value parameters, while the full URL, query included, is
            // still passed to postNV.
            setParams(url, client);
            rc = client.postNV(url, encode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    private static void setParams(String url, HttpClientWrapper client) {
        String[] urlParts = url.split("[?]", 2);
        if (urlParts != null && urlParts.length == 2) {//有参数
            String[] params = urlParts[1].split("[&]");
            if (params == null) {
                return;
            }

            for (String param : params) {
                if (param != null && !"".equals(param.trim())) {
                    String[] nvs = param.split("[=]", 2);
                    if (nvs != null && nvs.length == 2) {
                        client.addNV(nvs[0], nvs[1]);
                    }
                }
            }
        }
    }

    /**
     * Uses no extra headers and the encoding from the global configuration, read again on every
     * call.
     */
    public static ResponseContent postEntity(String url, Map<String, Object> params) {
        return postEntity(url, params, null, ConfigAbs.getConfig().getEncode());
    }

    public static ResponseContent postEntity(String url, Map<String, Object> params, Map<String, String> headers, String encode) {
        return postEntity(url, params, headers, encode, null);
    }

    public static ResponseContent postEntity(String url, Map<String, Object> params, Map<String, String> headers, String encode, Integer timeout) {
        HttpClientWrapper client;

        if (timeout == null) {
            client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        } else {
            client = new HttpClientWrapper(timeout, timeout, timeout);
        }

        client.setHttpHeaders(headers);
        ResponseContent rc = null;
        try {
            setParams(url, client);

            // params must not be null: iterating a null map throws inside the try, so the error is
            // printed and null is returned.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // File values become FileBody parts, byte arrays become ByteArrayBody parts named
                // by their key, null or empty-string values are sent as empty name-value pairs,
                // and any other value is sent as its String.valueOf text.
                if (value instanceof File) {
                    client.getContentBodies().add(new FileBody((File) value));
                } else if (value instanceof byte[]) {
                    byte[] bylist = (byte[]) value;
                    client.getContentBodies().add(new ByteArrayBody(bylist, key));
                } else if (value != null && !"".equals(value)) {
                    client.addNV(key, String.valueOf(value));
                } else {
                    client.addNV(key, "");
                }
            }
            rc = client.postEntity(url, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static ResponseContent postEntity(String url, InputStream is, ContentType type, String encode) {
        return postEntity(url, is, type, encode, null);
    }

    public static ResponseContent postEntity(String url, InputStream is, ContentType type, String encode, Integer timeout) {
        HttpClientWrapper client;

        if (timeout == null) {
            client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        } else {
            client = new HttpClientWrapper(timeout, timeout, timeout);
        }
        ResponseContent rc = null;
        try {

            setParams(url, client);
            // The stream is only wrapped here; it is read when the wrapper sends the request.
            client.getContentBodies().add(new InputStreamBody(is, type));
            rc = client.postEntity(url, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    public static ResponseContent postJsonEntity(String url, String jsonMsg) {
        return postJsonEntity(url, jsonMsg, null, ConfigAbs.getConfig().getEncode());
    }

    /**
     * A caller's headers map is changed in place, replacing any Content-Type already in it; with
     * encode "UTF-8" the header becomes "application/json;charset=UTF-8". A null map is replaced
     * with a new one.
     */
    public static ResponseContent postJsonEntity(String url, String jsonMsg, Map<String, String> headers, String encode) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("Content-Type", "application/json;charset=" + encode);
        return postStringBody(url, jsonMsg, headers, encode);
    }

    public static ResponseContent postXmlEntity(String url, String xmlMsg) {
        return postXmlEntity(url, xmlMsg, null, ConfigAbs.getConfig().getEncode());
    }

    /**
     * Works like the JSON variant but sets an application/xml Content-Type, likewise writing into
     * the caller's map.
     */
    public static ResponseContent postXmlEntity(String url, String xmlMsg, Map<String, String> headers, String encode) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("Content-Type", "application/xml;charset=" + encode);
        return postStringBody(url, xmlMsg, headers, encode);
    }

    public static ResponseContent postStringBody(String url, String StringBody) {
        return postStringBody(url, StringBody, null, ConfigAbs.getConfig().getEncode());
    }

    public static ResponseContent postStringBody(String url, String StringBody, Map<String, String> headers, String encode) {
        return postStringBody(url, StringBody, headers, encode, null);
    }

    /**
     * The string body and any headers, including the Content-Type set by the JSON and XML
     * variants, go out together in postEntity.
     */
    public static ResponseContent postStringBody(String url, String StringBody, Map<String, String> headers, String encode, Integer timeout) {
        HttpClientWrapper client;

        if (timeout == null) {
            client = new HttpClientWrapper(connectionRequestTimeout, connectTimeout, socketTimeout);
        } else {
            client = new HttpClientWrapper(timeout, timeout, timeout);
        }

        client.setHttpHeaders(headers);
        ResponseContent rc = null;
        try {
            setParams(url, client);
            client.setBody(StringBody);
            rc = client.postEntity(url, encode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rc;
    }

    /**
     * Changes the default for every later call in the process.
     */
    public static void setSocketTimeout(Integer socketTimeout) {
        HttpHelper.socketTimeout = socketTimeout;
    }

    public static void setConnectTimeout(Integer connectTimeout) {
        HttpHelper.connectTimeout = connectTimeout;
    }

    public static void setConnectionRequestTimeout(Integer connectionRequestTimeout) {
        HttpHelper.connectionRequestTimeout = connectionRequestTimeout;
    }

}
