package com.g.gysdk.auth.request;

public class RegisterRequest extends JsonRequest {

    public static RegisterRequest create(String gyuid, BaseRequest base, String registerId) {
        RegisterRequest request = new RegisterRequest();
        request.put("gyuid", gyuid);
        request.put("base", base.toJsonObject());
        request.put("registerId", registerId);
        return request;
    }

    public void setRuntime(long runtime) {
        put("runtime", runtime);
    }
}
