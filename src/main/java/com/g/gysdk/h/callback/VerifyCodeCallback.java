/*
 * Handles replies in the SMS code verification flow and dispatches them to a CloudVerifyHolder by
 * result code. Network failures and exceptions report 10006, and parse or dispatch errors report
 * 10008. A parsed reply first sends feedback, and then the result code picks the listener method.
 * Success codes go to onSuccess, 11000 goes to onFetchVerifyCodeSuccess, and 20002 and 22001 go to
 * onSendVerifyCode. All other codes go to onFailed, with 90001, 90004 and 90005 rewritten to
 * 90001. After dispatch, 90006 clears the token cache, the SMS template is stored, and 40009
 * clears the gyuid.
 */
package com.g.gysdk.h.callback;

import android.util.Log;

import com.g.gysdk.CloudVerifyHolder;
import com.g.gysdk.GYResponse;
import com.g.gysdk.token.TokenCache;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.SmsResponse;
import com.g.gysdk.oaid.Logger;

/**
 * 验证短信验证码
 */
public class VerifyCodeCallback extends ResponseCallBack {
    /**
     * May be null; replies then only update the cached state.
     */
    private CloudVerifyHolder listener;

    public VerifyCodeCallback(CloudVerifyHolder listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int code) {
        try {
            // If the base handling throws, the catch reports 10008 instead of 10006.
            super.onFailure(code);
            Logger.info("verify failure, please check network");
            if (listener != null) {
                listener.notifyFailed(10006, "网络请求异常");
            }
        } catch (Exception e) {
            Logger.error(e);
            if (listener != null) {
                listener.notifyFailed(10008, "未知错误");
            }
        }
    }

    @Override
    public void onException(final Exception e) {
        String stackTraceString = Log.getStackTraceString(e);
        Logger.error("exception:" + stackTraceString);
        if (listener != null) {
            listener.notifyFailed(10006, "网络请求异常");
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            SmsResponse smsVerifyResponse = SmsResponse.parse(response);
            Logger.info("verify success ,rsp result = " + smsVerifyResponse.getResult());
            // Exceptions from handleResponse, including ones thrown by the listener, also end in
            // the catch below as 10008.
            handleResponse(smsVerifyResponse);
        } catch (Exception e) {
            Logger.error(e);
            if (listener != null) {
                listener.notifyFailed(10008, "未知错误");
            }
        }
    }

    private void handleResponse(SmsResponse smsVerifyResponse) {
        //上报反馈
        {
            // Sent for every parsed reply, before its result is examined.
            Feedback.sendFeedback("10210");
        }

        int result = smsVerifyResponse.getResult();
        String message = smsVerifyResponse.getMessage();
        String reqId = smsVerifyResponse.getReqId();
        // Built as failed; each case below decides whether to mark it successful.
        GYResponse gyResponse = GYResponse.obtain(false, result, message);
        if (RuntimeInfo.isElogInFlagSet()) {
            gyResponse.setGyuid(RuntimeInfo.getGyUid());
        }
        // For example, 21001 becomes a success, while 90004 becomes a failure with code 90001 and
        // a fixed message.
        switch (result) {
            case 20001:
            case 20003:
            case 21001:
            case 22002: {
                gyResponse.setSuccess(true);

                // Without the elog flag, a success response carries neither gyuid nor reqId.
                if (RuntimeInfo.isElogInFlagSet()) {
                    gyResponse.setGyuid(RuntimeInfo.getGyUid());
                    gyResponse.setReqId(reqId);
                }
                if (listener != null) {
                    listener.onSuccess(gyResponse);
                }
                break;
            }
            case 11000:
                if (listener != null) {
                    // Stays marked as failed even though it goes to a success-named method.
                    listener.onFetchVerifyCodeSuccess(gyResponse);
                }
                break;

            case 20002:
            case 22001:
                gyResponse.setSuccess(true);
                if (listener != null) {
                    listener.onSendVerifyCode(gyResponse);
                }
                break;
            case 90002:
            case 90003:
            case 90006: {
                gyResponse.setSuccess(false);
                if (listener != null) {
                    listener.onFailed(gyResponse);
                }
                break;
            }
            case 90001:
            case 90004:
            case 90005: {
                gyResponse.setSuccess(false);
                // Three server codes collapse into one here; the original result shows only in the
                // log line of onResponse.
                gyResponse.setCode(90001);
                gyResponse.setMsg("云验证失败");
                if (listener != null) {
                    listener.onFailed(gyResponse);
                }
                break;
            }
            // Unlisted codes, such as 40009, fail with the server's own code and message.
            default: {
                if (listener != null) {
                    listener.onFailed(gyResponse);
                }
                break;
            }
        }

        // These clean-up steps run after the listener is notified; if a listener throws, they are
        // skipped.
        if (smsVerifyResponse.getResult() == 90006) {
            //token invalid
            TokenCache.clear();
        }

        // Stored for every reply that reaches this point, whatever its result.
        RuntimeInfo.setSmsTemplate(smsVerifyResponse.getSmsTemplate());

        if (smsVerifyResponse.getResult() == 40009) {
            //gy_uid invalid
            RuntimeInfo.clearGyUid();
        }
    }


}
