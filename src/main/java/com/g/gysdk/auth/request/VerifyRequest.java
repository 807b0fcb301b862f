package com.g.gysdk.auth.request;

import org.json.JSONObject;

public class VerifyRequest extends JsonRequest {

    public static VerifyRequest create(String type, String pn, BaseRequest base, String countryCode, String gyuid, String smsCode, JSONObject extra) {
        VerifyRequest request = new VerifyRequest();
        request.put("type", type);
        request.put("pn", pn);
        request.put("base", base.toJsonObject());
        request.put("countryCode", countryCode);
        request.put("gyuid", gyuid);
        request.put("smsCode", smsCode);
        request.put("extra", extra);
        return request;
    }

    public String toRequestBody() {
        return toJson();
    }
}
