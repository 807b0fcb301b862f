package com.g.gysdk.auth.request;

import org.json.JSONArray;

public class LogUploadRequest extends JsonRequest {

    public static LogUploadRequest create(String gyuid, JSONArray logs) {
        LogUploadRequest request = new LogUploadRequest();
        request.put("gyuid", gyuid);
        request.put("logs", logs);
        return request;
    }
}
