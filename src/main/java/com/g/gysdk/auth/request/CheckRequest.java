package com.g.gysdk.auth.request;

import com.g.gysdk.CheckBuilder;

public class CheckRequest extends JsonRequest {

    public static CheckRequest create(String gyuid, CheckBuilder builder) {
        CheckRequest request = new CheckRequest();
        request.put("gyuid", gyuid);
        request.put("params", builder == null ? null : builder.toJson());
        return request;
    }
}
