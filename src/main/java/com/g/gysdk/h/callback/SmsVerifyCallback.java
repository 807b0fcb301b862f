/*
 * Handles the reply to the SMS-triggered verification request for a GyCallBackDelegate. When the
 * sms type is "2", every delegate notification is skipped, so only logging and the gyuid clean-up
 * run. For other types, network failures and exceptions report 10006 and handling errors report
 * 10008. A parsed reply becomes a GYResponse that succeeds with its reqId for results 22002 and
 * 20003 and fails for any other result. A 40009 result clears the stored gyuid whatever the type.
 */
package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.SmsResponse;
import com.g.gysdk.oaid.Logger;

/**
 * 短信拉起验证
 */
public class SmsVerifyCallback extends ResponseCallBack {

    /**
     * Compared with "2" before each delegate call; null or any other value lets notifications
     * through.
     */
    private String smsType;
    private GyCallBackDelegate delegate;

    public SmsVerifyCallback(String type,GyCallBackDelegate delegate) {
        this.smsType = type;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int code) {
        try {
            // If the base handling throws, the catch reports 10008 instead of 10006.
            super.onFailure(code);
            Logger.error("sms verify failure, please check network");
            if (!"2".equals(smsType)){
                if (delegate != null) {
                    delegate.notifyFailed(10006, "网络请求异常");
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            if (!"2".equals(smsType)) {
                if (delegate != null) {
                    delegate.notifyFailed(10008, "未知错误");
                }
            }
        }
    }

    @Override
    public void onException(final Exception e) {
        String stackTraceString = Log.getStackTraceString(e);
        Logger.error("exception:" + stackTraceString);
        if (!"2".equals(smsType)){
            if (delegate != null) {
                delegate.notifyFailed(10006, "网络请求异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            SmsResponse smsVerifyResponse = SmsResponse.parse(response);
            Logger.info("sms verify success ,rsp result = " + smsVerifyResponse.getResult());
            // Type "2" skips building a response, but parsing and the 40009 check below still run.
            if (!"2".equals(smsType)){
                if (delegate != null) {
                    int result = smsVerifyResponse.getResult();
                    String message = smsVerifyResponse.getMessage();
                    String reqId = smsVerifyResponse.getReqId();
                    // Starts as failed and is switched to success only for the two accepted codes,
                    // so onFailed gets the server's result and message unchanged.
                    GYResponse gyResponse = GYResponse.obtain(false, result, message);
                    if (RuntimeInfo.isElogInFlagSet()) {
                        // The gyuid goes on both success and failure responses once the elog flag
                        // is set.
                        gyResponse.setGyuid(RuntimeInfo.getGyUid());
                    }
                    if (result == 22002 ||
                            result == 20003) {
                        gyResponse.setSuccess(true);
                        // The reqId is attached only on success.
                        gyResponse.setReqId(reqId);
                        delegate.onSuccess(gyResponse);
                    } else {
                        delegate.onFailed(gyResponse);
                    }
                }
            }
            // Checked after the delegate has been notified, and for every sms type.
            if (smsVerifyResponse.getResult() == 40009) {
                //gy_uid invalid
                RuntimeInfo.clearGyUid();
            }
        } catch (Exception e) {
            Logger.error(e);
            if (!"2".equals(smsType)){
                if (delegate != null) {
                    delegate.notifyFailed(10008, "未知错误");
                }
            }
        }
    }

}
