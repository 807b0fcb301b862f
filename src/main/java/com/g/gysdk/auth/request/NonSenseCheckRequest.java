package com.g.gysdk.auth.request;

public class NonSenseCheckRequest extends JsonRequest {

    public static NonSenseCheckRequest create(String pn, String type, String cid, String captchaId, String validate, String gyuid, BaseRequest base) {
        NonSenseCheckRequest request = new NonSenseCheckRequest();
        request.put("pn", pn);
        request.put("type", type);
        request.put("cid", cid);
        request.put("captchaId", captchaId);
        request.put("validate", validate);
        request.put("gyuid", gyuid);
        request.put("base", base.toJsonObject());
        return request;
    }
}
