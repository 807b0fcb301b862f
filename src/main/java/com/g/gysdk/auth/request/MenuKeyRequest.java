package com.g.gysdk.auth.request;

public class MenuKeyRequest extends JsonRequest {

    public static MenuKeyRequest create(String gyuid, BaseRequest base) {
        MenuKeyRequest request = new MenuKeyRequest();
        request.put("gyuid", gyuid);
        request.put("base", base.toJsonObject());
        return request;
    }
}
