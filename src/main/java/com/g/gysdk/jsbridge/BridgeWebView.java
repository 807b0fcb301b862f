package com.g.gysdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面与原生的桥: 页面调用 GyBridge.callHandler(name, data, callbackId),
 * 原生的回答经 window.GyBridge.onResponse(callbackId, data) 回到页面
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultBridgeHandler();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "GyBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    @JavascriptInterface
    public void callHandler(final String name, final String data, final String callbackId) {
        post(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.containsKey(name) ? handlers.get(name) : defaultHandler;
                handler.handle(data, new BridgeResponse() {
                    @Override
                    public void respond(String response) {
                        evaluateJavascript("window.GyBridge.onResponse(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(response) + ")", null);
                    }
                });
            }
        });
    }
}
