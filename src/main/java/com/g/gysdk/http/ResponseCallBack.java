package com.g.gysdk.http;

import com.g.gysdk.oaid.Logger;

/**
 * HttpClient 请求的结果: 200 的应答交给 onResponse, 其它状态码交给 onFailure, 网络异常交给 onException
 */
public abstract class ResponseCallBack {

    public void onFailure(int code) {
        Logger.error("http response code " + code);
    }

    public abstract void onException(Exception e);

    public abstract void onResponse(String response);
}
