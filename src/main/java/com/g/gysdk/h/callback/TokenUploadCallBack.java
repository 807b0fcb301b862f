package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.h.response.ResponseParser;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.oaid.Logger;

/**
 * 上传一键登录的 token
 */
public class TokenUploadCallBack extends ResponseCallBack {
    private GyCallBackDelegate delegate;

    public TokenUploadCallBack(GyCallBackDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int code) {
        super.onFailure(code);
        if (delegate != null) {
            delegate.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onException(Exception e) {
        Logger.error("exception:" + Log.getStackTraceString(e));
        if (delegate != null) {
            delegate.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onResponse(String response) {
        ResponseParser parser = ResponseParser.parse(response);
        if (delegate != null) {
            if (parser.getResult() == 20000) {
                delegate.notifySuccess(parser.getResult(), parser.getData());
            } else {
                delegate.notifyFailed(parser.getResult(), parser.getMessage());
            }
        }
    }
}
