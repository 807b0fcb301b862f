package com.g.gysdk.auth.request;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 以 JSON 提交给 GY 服务器的请求
 */
public abstract class JsonRequest {
    protected final JSONObject json = new JSONObject();

    protected void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public String toJson() {
        return json.toString();
    }
}
