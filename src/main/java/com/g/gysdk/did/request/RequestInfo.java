package com.g.gysdk.did.request;

import com.g.gysdk.oaid.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息: did 的来源, 也随注册等请求一起上报
 */
public class RequestInfo implements Cloneable {
    private String buildInfo = "";
    private String storedDeviceId = "";
    private String storedAndroidId = "";
    private String did;
    private String deviceField;
    private String firstImsi;
    private String secondImsi;
    private String body;
    private JSONArray eventArray;
    private JSONObject eventObject;
    private JSONArray extraArray;
    private JSONObject extraObject;
    private String signature;

    public String getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(String buildInfo) {
        this.buildInfo = buildInfo;
    }

    public String getStoredDeviceId() {
        return storedDeviceId;
    }

    public void setStoredDeviceId(String storedDeviceId) {
        this.storedDeviceId = storedDeviceId;
    }

    public String getStoredAndroidId() {
        return storedAndroidId;
    }

    public void setStoredAndroidId(String storedAndroidId) {
        this.storedAndroidId = storedAndroidId;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDeviceField(String deviceField) {
        this.deviceField = deviceField;
    }

    public String getFirstImsi() {
        return firstImsi;
    }

    public String getSecondImsi() {
        return secondImsi;
    }

    public void setImsi(String firstImsi, String secondImsi) {
        this.firstImsi = firstImsi;
        this.secondImsi = secondImsi;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEventArray(JSONArray eventArray) {
        this.eventArray = eventArray;
    }

    public void setEventObject(JSONObject eventObject) {
        this.eventObject = eventObject;
    }

    public void setExtraArray(JSONArray extraArray) {
        this.extraArray = extraArray;
    }

    public void setExtraObject(JSONObject extraObject) {
        this.extraObject = extraObject;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public JSONObject getExtras() {
        return extraObject == null ? new JSONObject() : extraObject;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("build", buildInfo);
            json.put("deviceId", storedDeviceId);
            json.put("androidId", storedAndroidId);
            json.put("did", did);
            json.put("deviceField", deviceField);
            json.put("imsi1", firstImsi);
            json.put("imsi2", secondImsi);
            json.put("body", body);
            json.put("events", eventArray);
            json.put("event", eventObject);
            json.put("extraArray", extraArray);
            json.put("extras", getExtras());
            json.put("signature", signature);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return json;
    }
}
