package com.g.gysdk.jsbridge;

public interface BridgeHandler {
    void handle(String data, BridgeResponse response);
}
