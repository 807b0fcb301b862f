package com.g.gysdk.jsbridge;

public interface BridgeResponse {
    void respond(String data);
}
