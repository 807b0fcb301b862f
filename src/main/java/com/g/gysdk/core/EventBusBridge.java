package com.g.gysdk.core;

import android.content.Context;
import android.content.Intent;

import com.g.gysdk.GYResponse;

/**
 * 没有回调的结果与 SDK 事件, 以应用内广播交给应用
 */
public class EventBusBridge {
    public static final String ACTION_RESPONSE = "com.g.gysdk.action.RESPONSE";
    public static final String ACTION_EVENT = "com.g.gysdk.action.EVENT";
    private static final EventBusBridge instance = new EventBusBridge();

    public static EventBusBridge getInstance() {
        return instance;
    }

    public void postResponse(GYResponse response) {
        if (response != null) {
            send(new Intent(ACTION_RESPONSE).putExtra("success", response.isSuccess())
                    .putExtra("code", response.getCode()).putExtra("msg", response.getMsg())
                    .putExtra("gyuid", response.getGyuid()));
        }
    }

    public void postEvent(int code, String msg) {
        send(new Intent(ACTION_EVENT).putExtra("code", code).putExtra("msg", msg));
    }

    private void send(Intent intent) {
        Context context = RuntimeInfo.getAppContext();
        if (context != null) {
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
        }
    }
}
