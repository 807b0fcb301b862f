package com.g.gysdk.auth.request;

public class TokenValidateRequest extends JsonRequest {

    public static TokenValidateRequest create(String gyuid, BaseRequest base, int op, String pn, String pt, String token) {
        TokenValidateRequest request = new TokenValidateRequest();
        request.put("gyuid", gyuid);
        request.put("base", base.toJsonObject());
        request.put("op", op);
        request.put("pn", pn);
        request.put("pt", pt);
        request.put("token", token);
        return request;
    }
}
