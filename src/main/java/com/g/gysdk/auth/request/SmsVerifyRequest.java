package com.g.gysdk.auth.request;

public class SmsVerifyRequest extends JsonRequest {

    public static SmsVerifyRequest create(String type, String smsCode, String gyuid, String pn, BaseRequest base) {
        SmsVerifyRequest request = new SmsVerifyRequest();
        request.put("type", type);
        request.put("smsCode", smsCode);
        request.put("gyuid", gyuid);
        request.put("pn", pn);
        request.put("base", base.toJsonObject());
        return request;
    }
}
