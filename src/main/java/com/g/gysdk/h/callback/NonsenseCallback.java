/*
 * Handles the HTTP reply of the silent (no-interaction) verification request and reports its
 * outcome to a PicCallBackDelegate. Network failures and transport exceptions both report 10006,
 * and errors while handling a reply report 10008. A result of 28001 counts as a pass: the validate
 * field is read from the JSON data string and delivered through onSuccess. Any other result posts
 * work to the activity's UI thread, where the delegate's dialog manager shows a captcha built from
 * the reply data.
 */
package com.g.gysdk.h.callback;

import android.app.Activity;
import android.util.Log;

import com.g.gysdk.GYResponse;
import com.g.gysdk.PicCallBackDelegate;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.NonsenseResponse;
import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 无感验证
 */
public class NonsenseCallback extends ResponseCallBack {
    /**
     * Receives the outcome of the request; when it is null, no outcome is reported at all.
     */
    private PicCallBackDelegate delegate;
    /**
     * Used only when verification does not pass, both to post work to its UI thread and as the
     * host of the captcha dialog.
     */
    private Activity activity;

    public NonsenseCallback(Activity activity, PicCallBackDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onFailure(int code) {
        // 网络错误
        Logger.error("nonsense verify failure");
        if (delegate != null) {
            delegate.notifyFailed(10006, "网络请求异常");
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
            final NonsenseResponse nonsenseVerifyResponse = NonsenseResponse.parse(response);
            Logger.info("nonsense verify success ,rsp result = " + nonsenseVerifyResponse.getResult());
            // 验证通过
            if (nonsenseVerifyResponse.getResult() == 28001) {
                String data = nonsenseVerifyResponse.getData();
                // The data field is itself a JSON string; if it is malformed, the parse throws and
                // the outer catch reports 10008.
                JSONObject dataJson = new JSONObject(data);

                // A missing validate key yields an empty string instead of an exception.
                String validate = dataJson.optString("validate", "");
                if (delegate != null) {
                    GYResponse gyResponse = GYResponse.obtain(true, nonsenseVerifyResponse.getResult(), nonsenseVerifyResponse.getMessage());
                    // gyuid and validate are attached only once the elog flag has been set, which
                    // RegisterCallback does after a successful register; otherwise the response
                    // carries just the result and message.
                    if (RuntimeInfo.isElogInFlagSet()) {
                        gyResponse.setGyuid(RuntimeInfo.getGyUid());
                        gyResponse.setValidate(validate);
                    }
                    delegate.onSuccess(gyResponse);
                }
            } else {
                // 未通过时在主线程弹出验证界面
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The raw data string is passed unparsed as the captcha token, and the
                            // delegate is handed on so it receives the captcha's own result.
                            delegate.getDialogManager().showCaptchaWithToken(activity, nonsenseVerifyResponse.getData(), delegate);
                        } catch (Exception e) {
                            if (delegate != null) {
                                delegate.notifyFailed(10008, "未知错误");
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.error(e.toString());
            if (delegate != null) {
                delegate.notifyFailed(10008, "未知错误");
            }
        }
    }

}
