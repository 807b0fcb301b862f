/*
 * Turns the outcome of a check request into a GYResponse for a GyCallBack. Transport failures,
 * exceptions and parsed replies each build a response. Each attaches RuntimeInfo.getGyUid() when
 * RuntimeInfo.isElogInFlagSet() is true, then calls onFailed or onSuccess. Result code 20000 is
 * the only success case. Throwables raised by the listener are printed and not rethrown.
 */
package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.CheckResponse;
import com.g.gysdk.oaid.Logger;

/**
 * 本机掩码校验
 */
public class CheckCallback extends ResponseCallBack {

    private GyCallBack callback;

    public CheckCallback(GyCallBack callBack) {
        callback = callBack;
    }

    @Override
    public void onFailure(int code) {
        // The parent's handling runs before the listener sees the failure, and the transport code
        // is passed through unchanged as the response code.
        super.onFailure(code);
        if (callback != null) {
            GYResponse gyResponse = GYResponse.obtain(false, code, "check error");
            if (RuntimeInfo.isElogInFlagSet()){
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }
            // Catching everything here keeps a throw from the caller's listener from escaping back
            // into the request layer.
            try {
                callback.onFailed(gyResponse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onException(final Exception e) {
        String stackTraceString = Log.getStackTraceString(e);
        Logger.error("exception:" + stackTraceString);
        if (callback != null) {
            // An exception carries no server code, so it is reported with the fixed code 10006;
            // unlike onFailure, the parent is not called here.
            GYResponse gyResponse = GYResponse.obtain(false, 10006, "网络请求异常");
            if (RuntimeInfo.isElogInFlagSet()){
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }
            try {
                callback.onFailed(gyResponse);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        // Returning early skips parsing entirely when nobody is listening.
        if (callback == null){
            return;
        }
        CheckResponse checkResponse = CheckResponse.parse(response);
        // Example: a parsed result of 20000 goes to onSuccess with getData() as its payload, while
        // 40001 goes to onFailed with 40001 and getMessage().
        if (20000 == checkResponse.getResult()) {
            GYResponse gyResponse = GYResponse.obtain(true, checkResponse.getResult(), checkResponse.getData());
            if (RuntimeInfo.isElogInFlagSet()){
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }
            try {
                callback.onSuccess(gyResponse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            GYResponse gyResponse = GYResponse.obtain(false, checkResponse.getResult(), checkResponse.getMessage());
            if (RuntimeInfo.isElogInFlagSet()){
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }
            try {
                callback.onFailed(gyResponse);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
