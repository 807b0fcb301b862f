/*
 * Maps a JSON reply carrying result and msg fields onto a GyCallBackDelegate, reporting transport
 * failures, exceptions and malformed replies as failures.
 */
package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 解析服务器返回的json结果
 */
public class JsonCallback extends ResponseCallBack {
    private GyCallBackDelegate delegate;

    public JsonCallback(GyCallBackDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int code) {
        if (delegate != null) {
            // The transport code is forwarded as is, with a fixed message.
            delegate.notifyFailed(code, "网络请求异常");
        }
    }

    @Override
    public void onException(Exception e) {
        String stackTraceString = Log.getStackTraceString(e);
        Logger.error("exception:" + stackTraceString);
        if (delegate != null) {
            delegate.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getInt and getString throw when a key is missing or has the wrong type, so such
            // replies fall to the catch and become failure 10008.
            int result = json.getInt("result");
            String msg = json.getString("msg");

            if (delegate != null) {
                // Server success 20000 is reported as 30000: {"result":20000,"msg":"ok"} gives
                // notifySuccess(30000, "ok"), while result 40001 passes 40001 and its msg to
                // notifyFailed.
                if (result == 20000) {
                    delegate.notifySuccess(30000, msg);
                } else {
                    delegate.notifyFailed(result, msg);
                }
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
            if (delegate != null) {
                delegate.notifyFailed(10008, "未知错误");
            }
        }
    }
}
