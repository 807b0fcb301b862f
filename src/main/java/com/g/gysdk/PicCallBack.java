package com.g.gysdk;

public interface PicCallBack extends GyCallBack {
    /**
     * 图形验证码已准备好, 显示给用户
     */
    void onPicReady(GYResponse response);
}
