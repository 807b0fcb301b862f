package com.g.gysdk;

public interface CloudVerifyCallBack extends GyCallBack {
    void onFetchVerifyCodeSuccess(GYResponse response);

    /**
     * 短信验证码已下发
     */
    void onSendVerifyCode(GYResponse response);
}
