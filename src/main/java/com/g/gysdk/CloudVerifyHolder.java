package com.g.gysdk;

import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.RuntimeInfo;

public class CloudVerifyHolder extends GyCallBackDelegate implements CloudVerifyCallBack {
    private CloudVerifyCallBack cloudCallBack;

    public CloudVerifyHolder(CloudVerifyCallBack cloudCallBack) {
        super(cloudCallBack);
        this.cloudCallBack = cloudCallBack;
    }

    @Override
    public void onFetchVerifyCodeSuccess(GYResponse gyResponse) {
        if (forward(gyResponse)) {
            cloudCallBack.onFetchVerifyCodeSuccess(gyResponse);
        }
    }

    @Override
    public void onSendVerifyCode(GYResponse gyResponse) {
        if (forward(gyResponse)) {
            cloudCallBack.onSendVerifyCode(gyResponse);
        }
    }

    private boolean forward(GYResponse gyResponse) {
        if (cloudCallBack == null) {
            EventBusBridge.getInstance().postResponse(gyResponse);
            return false;
        }
        if (gyResponse != null && RuntimeInfo.isElogInFlagSet()) {
            gyResponse.setGyuid(RuntimeInfo.getGyUid());
        }
        return true;
    }
}
