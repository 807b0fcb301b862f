package com.g.gysdk.telecomauth;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 一键登录结果的组装
 */
public class ResultHelper {

    /**
     * 把结果交给 listener: {"code", "process_id", "operator", "gwAuth", "metadata"}
     */
    public static void callbackResult(ELoginSession.ResultListener listener, String code, String gwAuth, String processId,
                                      JSONObject metadata, String operator) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("process_id", processId);
            result.put("operator", operator);
            result.put("gwAuth", gwAuth);
            result.put("metadata", metadata == null ? new JSONObject() : metadata);
        } catch (Exception e) {
            Logger.error(e);
        }
        listener.onResult(Integer.parseInt(code), result.toString());
    }

    public static JSONObject buildCostJson(long cost) {
        JSONObject json = new JSONObject();
        try {
            json.put("cost", cost);
        } catch (Exception e) {
            Logger.error(e);
        }
        return json;
    }
}
