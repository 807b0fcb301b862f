package com.g.gysdk;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 登录/注册风险校验的参数
 */
public class CheckBuilder {
    private final JSONObject params = new JSONObject();

    public CheckBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (Exception e) {
            Logger.error(e);
        }
        return this;
    }

    public JSONObject toJson() {
        return params;
    }
}
