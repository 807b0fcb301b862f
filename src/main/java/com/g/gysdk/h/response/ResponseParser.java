package com.g.gysdk.h.response;

import android.text.TextUtils;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * GY 服务器的应答 {result, msg, data}; data 可以是对象或字符串
 */
public class ResponseParser {
    int result = -1;
    String message = "";
    String data = "";
    JSONObject dataJson = new JSONObject();

    public static ResponseParser parse(String json) {
        return parse(json, new ResponseParser());
    }

    protected static <T extends ResponseParser> T parse(String json, T response) {
        if (TextUtils.isEmpty(json)) {
            return response;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            response.result = jsonObject.optInt("result", -1);
            response.message = jsonObject.optString("msg", "");
            response.data = jsonObject.optString("data", "");
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                response.dataJson = dataJson;
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return response;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getGyUid() {
        return dataJson.optString("gyuid", "");
    }

    public String getCid() {
        return dataJson.optString("cid", "");
    }

    public String getCtAppId() {
        return dataJson.optString("ctAppId", "");
    }

    public String getCtAppKey() {
        return dataJson.optString("ctAppKey", "");
    }

    public String getCmAccessKey() {
        return dataJson.optString("cmAccessKey", "");
    }

    public String getCmSecret() {
        return dataJson.optString("cmSecret", "");
    }

    public String getCuAppId() {
        return dataJson.optString("cuAppId", "");
    }

    public String getCuAppKey() {
        return dataJson.optString("cuAppKey", "");
    }

    public String getExtraG() {
        return dataJson.optString("extraG", "");
    }

    public String getExtraH() {
        return dataJson.optString("extraH", "");
    }

    public String getExtraI() {
        return dataJson.optString("extraI", "");
    }

    public String getLoginType() {
        return dataJson.optString("loginType", "");
    }
}
