/*
 * Handles the reply to a one-click login configuration request. A parsed reply records the current
 * time in RuntimeInfo. On result 20000 it stores ten configuration values through the
 * ELoginManager singleton, then notifies the delegate of success. Other results, transport
 * failures and exceptions go to notifyFailed.
 */
package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.telecomauth.ELoginManager;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.CtaResponse;
import com.g.gysdk.oaid.Logger;

/**
 * 获取一键登录配置
 */
public class TokenCallback extends ResponseCallBack {
    private GyCallBackDelegate delegate;

    public TokenCallback(GyCallBackDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int code) {
        if (delegate != null) {
            delegate.notifyFailed(code, "网络请求异常");
        }
    }

    @Override
    public void onException(final Exception e) {
        String stackTraceString = Log.getStackTraceString(e);
        Logger.error("exception:" + stackTraceString);
        if (delegate != null) {
            delegate.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            CtaResponse ctaResponse = CtaResponse.parse(response);
            // The time is stamped before the result check, so a non-20000 reply still updates it;
            // only a throw from parse skips it.
            RuntimeInfo.setElogKeyLastTime(System.currentTimeMillis());
            if (ctaResponse.getResult() == 20000) {
                // Saving first means the configuration is already stored when the success listener
                // runs; the argument order must match saveElkConfig's parameters.
                ELoginManager.getInstance().saveElkConfig(ctaResponse.getCtAppId(),
                        ctaResponse.getCtAppKey(),
                        ctaResponse.getCmAccessKey(),
                        ctaResponse.getCmSecret(),
                        ctaResponse.getCuAppId(),
                        ctaResponse.getCuAppKey(),
                        ctaResponse.getExtraG(),
                        ctaResponse.getExtraH(),
                        ctaResponse.getExtraI(),
                        ctaResponse.getLoginType());
                if (delegate != null) {
                    delegate.notifySuccess(ctaResponse.getResult(), ctaResponse.getData());
                }
            } else {
                if (delegate != null) {
                    delegate.notifyFailed(ctaResponse.getResult(), ctaResponse.getMessage());
                }
            }
        } catch (Throwable throwable) {
            // The catch covers parsing, saving and the delegate's own calls, so a throw inside
            // notifySuccess is followed by notifyFailed(10008).
            Logger.error(throwable);
            if (delegate != null) {
                delegate.notifyFailed(10008, "未知错误");
            }
        }
    }
}
