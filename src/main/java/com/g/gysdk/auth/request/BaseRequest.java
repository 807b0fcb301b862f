package com.g.gysdk.auth.request;

import com.g.gysdk.did.request.RequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各请求共有的应用与设备信息
 */
public class BaseRequest extends JsonRequest {

    public static BaseRequest create(String appId, String cid, RequestInfo requestInfo, String secret) {
        BaseRequest request = new BaseRequest();
        request.setAppId(appId);
        request.setCid(cid);
        request.setRequestInfo(requestInfo);
        request.setSecret(secret);
        return request;
    }

    public static BaseRequest create(String appId, String cid, RequestInfo requestInfo, String secret,
                                     String deviceId, boolean rooted, JSONObject extra) {
        BaseRequest request = create(appId, cid, requestInfo, secret);
        request.put("deviceId", deviceId);
        request.put("root", rooted);
        request.put("extra", extra);
        return request;
    }

    public void setAppId(String appId) {
        put("appid", appId);
    }

    public void setCid(String cid) {
        put("cid", cid);
    }

    public void setSecret(String secret) {
        put("secret", secret);
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        put("device", requestInfo == null ? null : requestInfo.toJson());
    }

    public void setEvents(JSONArray events) {
        put("events", events);
    }

    JSONObject toJsonObject() {
        return json;
    }
}
