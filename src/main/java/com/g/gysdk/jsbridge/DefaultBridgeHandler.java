package com.g.gysdk.jsbridge;

/**
 * 页面调用了没有注册的 handler 时, 回答空字符串
 */
public class DefaultBridgeHandler implements BridgeHandler {
    @Override
    public void handle(String data, BridgeResponse response) {
        response.respond("");
    }
}
