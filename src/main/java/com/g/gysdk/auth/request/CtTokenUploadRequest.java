package com.g.gysdk.auth.request;

import org.json.JSONObject;

public class CtTokenUploadRequest extends JsonRequest {

    public static CtTokenUploadRequest create(String gyuid, BaseRequest base, int op, JSONObject data, String simImsi) {
        CtTokenUploadRequest request = new CtTokenUploadRequest();
        request.put("gyuid", gyuid);
        request.put("base", base.toJsonObject());
        request.put("op", op);
        request.put("data", data);
        request.put("imsi", simImsi);
        return request;
    }
}
