/*
 * Fetches sequence values from a remote sequence server over HTTP POST and reads the JSON reply
 * with Gson. Each call posts a "key" form parameter to the URL given by the loaded configuration.
 * If the reply has an "error" member, the call throws a LogicException carrying that text.
 * Otherwise it reads "seq", and for the timed variant also "version" and "time".
 */
package net.mitaren.j9.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.mitaren.j9.bean.CounterBean;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.CounterService;
import net.mitaren.j9.framework.util.DateUtil;
import net.mitaren.j9.framework.util.HttpClientUtil;

public class RemoteApi {

    /**
     * Holds the same "key" value as FLAG_URL_PARAM_KEY, and is the constant actually used when
     * building the POST parameters.
     */
    private static final String FLAG_SEQ_KEY     = "key";
    public static final String FLAG_JSON_SEQ     = "seq";
    public static final String FLAG_JSON_VER     = "version";
    public static final String FLAG_JSON_TIME    = "time";
    public static final String FLAG_JSON_ERROR   = "error";

    public static final String FLAG_URL_PARAM_KEY  = "key";
    public static final String FLAG_URL_PARAM_TYPE = "type";

    /**
     * Sent as the "type" parameter; only nextValWithTime sends it, and nextVal sends no type at
     * all.
     */
    public static final int FLAG_URL_PARAM_TYPE_USE_TIME = 1;
    public static final int FLAG_URL_PARAM_TYPE_USE_SEQ_ONLY = 0;

    public static long nextVal(String key) throws LogicException {
        Map<String, String> params = new HashMap();
        params.put(FLAG_SEQ_KEY, key);
        // The configured sequence server URL must be loaded before any call, and the reply must be
        // a JSON object or parsing fails.
        final String response = HttpClientUtil.fastPostData(ConfigAbs.getConfig().getSeqServerUrl(), params, null);
        final JsonObject json = new JsonParser().parse(response).getAsJsonObject();
        // The error check comes first, so an error reply never reaches the "seq" read.
        if (json.get(FLAG_JSON_ERROR) != null) {
            throw new LogicException(json.get(FLAG_JSON_ERROR).getAsString());
        }
        return json.get(FLAG_JSON_SEQ).getAsLong();
    }

    public static CounterBean nextValWithTime(String key, String version) throws LogicException {
        Map<String, String> params = new HashMap();
        // Builds the counter key by appending the split flag, the version prefix and the version
        // to the caller's key, in that order.
        final String counterKey = key + CounterService.SPLIT_KEY_FLAG + CounterService.SEQ_VERSION_PREFIX_FLAG + version;
        params.put(FLAG_SEQ_KEY, counterKey);
        params.put(FLAG_URL_PARAM_TYPE, String.valueOf(FLAG_URL_PARAM_TYPE_USE_TIME));

        final String response = HttpClientUtil.fastPostData(ConfigAbs.getConfig().getSeqServerUrl(), params, null);
        final JsonObject json = new JsonParser().parse(response).getAsJsonObject();
        final JsonElement error = json.get(FLAG_JSON_ERROR);

        if (error != null) {
            throw new LogicException(error.getAsString());
        }

        final String ver = json.get(FLAG_JSON_VER).getAsString();
        final long seq = json.get(FLAG_JSON_SEQ).getAsLong();
        // Treated as milliseconds since the epoch by the Date constructor.
        final long time = json.get(FLAG_JSON_TIME).getAsLong();
        return new CounterBean(ver, seq, new Date(time));
    }

    /**
     * Only prints the current date as converted by DateUtil.dateToInteger; it makes no remote
     * call.
     */
    public static void main(String[] args) throws LogicException {
        System.out.println(DateUtil.dateToInteger(new Date()));
    }
}
