/*
 * Sends JSON action requests to a remote gateway. doAction picks a base URL through one of two
 * pluggable UrlFacade strategies and passes it to doActionUseUrl. doActionUseUrl makes the URL end
 * with the gateway suffix and wraps the parameters in an envelope holding actionId, data and
 * errorDetail. doJsonAction then adds the action id and, unless GateWayCache.isExclud reports that
 * action, a time-based token before posting through HttpClientUtil. The URL facades, the time
 * service, diffTime and forceLocal are static state shared by every caller, so a setter call
 * changes all later requests.
 */
package net.mitaren.j9.framework.remote;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.gateway.Dactylogram;
import net.mitaren.j9.framework.core.gateway.GateWayCache;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.HttpClientUtil;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.StringUtil;

/**
 * 访问远程网关的api
 * 
 * 
 */
public class RemoteGateWayApi {
    /** 远程接口网关地 */
    private static final String gateWayEndWith = "json/.api";

    /**
     * The default facade reads the given key from the ConfigAbs configuration and throws
     * LogicException when either the key or the configured value is null or empty.
     */
    private static UrlFacade remoteUrlFacade = new UrlFacade() {

        public String getUrl(String urlKey) throws LogicException {
            if (StringUtil.checkNullOrEmpty(urlKey)) {
                throw LogicException.error("get system url error system key is null");
            }
            String val = ConfigAbs.getConfig().getAttribute(urlKey);
            if (StringUtil.checkNullOrEmpty(val)) {
                throw LogicException.error(urlKey + " Url could't be empty.");
            }
            return val;
        }
    };
    /**
     * Starts as the very same object as remoteUrlFacade, so the local/remote choice in getUrl
     * makes no difference until one of the setters installs a different facade.
     */
    private static UrlFacade localUrlFacade = remoteUrlFacade;

    /**
     * Reads getDiffTime on every call, so setDiffTime takes effect at once: with the clock at
     * 1000000 ms and diffTime 500, the result is 999500.
     */
    private static GetTimeService timeService = new GetTimeService() {

        public long getTime() {
            return System.currentTimeMillis() - getDiffTime();
        }
    };

    private static boolean forceLocal = false;
    private static boolean checkLocalFirst = false;

    /**
     * Millisecond offset subtracted from the wall clock by the default time service.
     */
    private static long diffTime = 0;

    public static long getTime() {
        return timeService.getTime();
    }

    // ****************send************SSS****************************//

    /**
     * 在json接口中调用实现jsonAction调用
     * 
     * @param actionId
     * @param params
     * @param propertiesKey
     * @param forceUseLocalUrl
     * @return
     * @throws LogicException
     */
    public static <T1, T2> Map<String, T1> doAction(String actionId, Map<String, T2> params, String propertiesKey,
            Boolean... forceUseLocalUrl) throws LogicException {
        // With no vararg the local facade is used; passing false picks the remote facade, but only
        // while forceLocal is false.
        boolean doUseLocalUrl = true;
        if (forceUseLocalUrl != null && forceUseLocalUrl.length > 0) {
            doUseLocalUrl = forceUseLocalUrl[0];
        }

        return doActionUseUrl(actionId, params, getUrl(propertiesKey, doUseLocalUrl), forceUseLocalUrl);
    }

    /**
     * 在json接口中调用实现jsonAction调用
     * 
     * @param actionId
     * @param params
     * @param url
     * @param forceUseLocalUrl
     * @return
     * @throws LogicException
     */
    public static <T1, T2> Map<String, T1> doActionUseUrl(String actionId, Map<String, T2> params, String url,
            Boolean... forceUseLocalUrl) throws LogicException {
        Map<String, Object> sendObject = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // The url must be non-null, because rinseUrl calls endsWith on it.
        url = rinseUrl(url);

        sendObject.put("actionId", actionId);
        sendObject.put("data", params);
        // Sent as true in every envelope built here.
        sendObject.put("errorDetail", true);
        String encode = ConfigAbs.getConfig().getEncode();

        // The envelope is turned into JSON with toJsonAllDataLv, posted, and the JSON reply is
        // converted back into a map whose value type T1 is not checked.
        return JsonUtil.toMap(doJsonAction(actionId, JsonUtil.toJsonAllDataLv(sendObject), url, encode, headers), null);
    }

    /**
     * Builds nested maps that share a list in two places and prints both the map form and the
     * toJsonAllDataLv output, to show how nested data is rendered.
     */
    public static void main(String[] args) throws LogicException {
        String t = "{errorDetail=true, data={data={RegType=1, Password=123456, HospitalId=10000, UserId=002, CardNo=01735439, TransCode=2007, ScheduleId=000001, CardTypeID=1, Date=2014-04-02, TEL=13999999999, DoctorID=134, List=java.lang.Object@42fcdcd, PatientID=384099}}, actionId=2007}";

        Map<String, Object> sendObject = new HashMap<>();
        Map<String, Object> data1 = new HashMap<>();
        sendObject.put("data", data1);
        Map<String, Object> data2 = new HashMap<>();
        data1.put("data0-1", 33);
        data1.put("data", data2);
        List<Map<String, Object>> l1 = new ArrayList<>();
        data2.put("item", l1);
        data2.put("zdata1", new Long(3));
        sendObject.put("zzz", 2333);
        Map<String, Object> d21 = new HashMap<>();
        d21.put("ff", 4);
        l1.add(d21);
        data1.put("zzz", 33);
        data1.put("ll", l1);
        sendObject.put("a3", 2303);
        JsonObject json = JsonUtil.toJsonAllDataLv(sendObject);

        System.out.println(sendObject);
        System.out.println(json.toString());
    }

    /**
     * 在json接口中调用实现jsonAction调用
     * 
     * @param actionId
     * @param sendObject
     * @param url
     * @param encode
     * @param headers
     * @return
     * @throws LogicException
     */
    public static JsonObject doJsonAction(String actionId, JsonObject sendObject, String url, String encode,
            Map<String, String> headers) throws LogicException {
        // These values travel as request parameters of sendJsonGateWayData, separate from the JSON
        // body in sendObject.
        Map<String, String> params = new HashMap<>();
        params.put("actionId", actionId);

        // 给被拦截的接口不加上校验
        if (GateWayCache.isExclud(actionId) == false) {
            // The token is Dactylogram.encode of the decimal millisecond string from getTime, so
            // diffTime or an installed GetTimeService decides its value.
            params.put("token", Dactylogram.encode(String.valueOf(getTime())));
        }

        return HttpClientUtil.sendJsonGateWayData(url, sendObject, params, encode, headers);
    }

    // ****************send************EEE****************************//

    private static String getUrl(String propertiesKey, boolean doUseLocalUrl) throws LogicException {
        String url = null;
        // forceLocal wins over the caller's choice, sending every doAction to the local facade.
        if (doUseLocalUrl || forceLocal) {
            url = localUrlFacade.getUrl(propertiesKey);
        } else {
            url = remoteUrlFacade.getUrl(propertiesKey);
        }

        return url;
    }

    private static String rinseUrl(String url) {
        if (url.endsWith(gateWayEndWith) == false) {
            url += (url.endsWith("/") ? "" : "/") + gateWayEndWith;
        }
        return url;
    }

    /**
     * @param remoteUrlFacade
     *            the remoteUrlFacade to set
     */
    public static void setRetomeUrlFacade(UrlFacade remoteUrlFacade) {
        // Replaces only the remote strategy; localUrlFacade still refers to the original default
        // unless it is set as well.
        RemoteGateWayApi.remoteUrlFacade = remoteUrlFacade;
    }

    /**
     * @param localUrlFacade
     *            the localUrlFacade to set
     */
    public static void setLocalUrlFacade(UrlFacade localUrlFacade) {
        RemoteGateWayApi.localUrlFacade = localUrlFacade;
    }

    /**
     * @param timeService
     *            the timeService to set
     */
    public static void setTimeService(GetTimeService timeService) {
        // A replacement service ignores diffTime unless it calls getDiffTime itself.
        RemoteGateWayApi.timeService = timeService;
    }

    /**
     * @return the diffTime
     */
    public static long getDiffTime() {
        return diffTime;
    }

    /**
     * @param diffTime
     *            the diffTime to set
     */
    public static void setDiffTime(long diffTime) {
        RemoteGateWayApi.diffTime = diffTime;
    }

    /**
     * @return the forceLocal
     */
    public static boolean isForceLocal() {
        return forceLocal;
    }

    /**
     * @param forceLocal
     *            the forceLocal to set
     */
    public static void setForceLocal(boolean forceLocal) {
        RemoteGateWayApi.forceLocal = forceLocal;
    }

    /**
     * @return the checkLocalFirst
     */
    public static boolean isCheckLocalFirst() {
        return checkLocalFirst;
    }

    /**
     * @param checkLocalFirst
     *            the checkLocalFirst to set
     */
    public static void setCheckLocalFirst(boolean checkLocalFirst) {
        RemoteGateWayApi.checkLocalFirst = checkLocalFirst;
    }

    /**
     * 取得配置的url
     */
    public interface UrlFacade {
        /**
         * Maps a configuration key to a base URL, throwing LogicException when it cannot resolve
         * one.
         */
        String getUrl(String propertiesKey) throws LogicException;
    }

    /**
     * Supplies the millisecond time used to build request tokens.
     */
    public interface GetTimeService {
        long getTime();
    }

}
