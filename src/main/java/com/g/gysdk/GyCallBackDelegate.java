package com.g.gysdk;

import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.RuntimeInfo;

public class GyCallBackDelegate implements GyCallBack {
    protected GyCallBack callback;

    public GyCallBackDelegate(GyCallBack callback) {
        this.callback = callback;
    }

    public void notifySuccess(int code, String message) {
        onSuccess(GYResponse.obtain(true, code, message));
    }

    public void notifyFailed(int code, String message) {
        onFailed(GYResponse.obtain(false, code, message));
    }

    @Override
    public void onSuccess(GYResponse gyResponse) {
        if (callback != null) {
            if (gyResponse != null && RuntimeInfo.isElogInFlagSet()) {
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }

            try {
                callback.onSuccess(gyResponse);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            EventBusBridge.getInstance().postResponse(gyResponse);
        }
    }

    @Override
    public void onFailed(GYResponse gyResponse) {
        if (callback != null) {
            if (gyResponse != null && RuntimeInfo.isElogInFlagSet()) {
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }

            try {
                callback.onFailed(gyResponse);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            EventBusBridge.getInstance().postResponse(gyResponse);
        }
    }
}
