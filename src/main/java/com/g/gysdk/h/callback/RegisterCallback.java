/*
 * Processes the reply to the register request and stores the identifiers it returns in
 * RuntimeInfo. Results 29001 and 29002 count as success. On success a feedback event is sent, and
 * the gyuid, register time and cid are saved. The first success posts event 29003 and sets the
 * elog flag, and the six login keys are saved when all of them are present; the optional
 * GyCallBack then gets onSuccess(null). Any other result fails the callback with the server's code
 * and message, and 40009 also clears the stored gyuid.
 */
package com.g.gysdk.h.callback;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.telecomauth.ELoginManager;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.h.response.ResponseParser;
import com.g.gysdk.oaid.DataEncoder;
import com.g.gysdk.oaid.Logger;

/**
 * 注册
 */
public class RegisterCallback extends ResponseCallBack {
    /**
     * Optional; the no-argument constructor leaves it null, so a registration can run for its
     * RuntimeInfo side effects alone.
     */
    private GyCallBack callback;

    public RegisterCallback() {
        this(null);
    }

    public RegisterCallback(GyCallBack callBack) {
        callback = callBack;
    }

    @Override
    public void onFailure(int code) {
        try {
            // If the base handling or the callback throws, onException reports the error again as
            // 10006.
            super.onFailure(code);
            {
                if (callback != null) {
                    // The transport failure code itself becomes the response code here, where the
                    // other callbacks use 10006.
                    GYResponse gyResponse = GYResponse.obtain(false, code, "未知错误");
                    callback.onFailed(gyResponse);
                }
            }

        } catch (Exception e) {
            onException(e);
        }
    }

    @Override
    public void onException(final Exception e) {
        // Also reached from the catch blocks of onFailure and onResponse, so parse errors and
        // callback exceptions are reported as 10006 too.
        Logger.error(e);
        // 网络请求异常
        {
            if (callback != null) {
                GYResponse gyResponse = GYResponse.obtain(false, 10006, "网络请求异常");
                callback.onFailed(gyResponse);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            ResponseParser registerResponse = ResponseParser.parse(response);
            // 注册接口成功
            {
                // Both codes take the same success path.
                if ((registerResponse.getResult() == 29002) ||
                        (registerResponse.getResult() == 29001)) {
                    // 上报反馈
                    {
                        Feedback.sendFeedback("10110");
                    }

                    // 保存gyuid
                    {
                        // The gyuid is saved before the elog flag is set below, so code that
                        // checks the flag finds a gyuid to attach.
                        RuntimeInfo.saveGyUid(registerResponse.getGyUid());
                    }
                    // 注册接口请求成功更新时间
                    {
                        // Refreshed on every success, in milliseconds since the epoch.
                        RuntimeInfo.setLastRegisterTime(System.currentTimeMillis());
                    }

                    // 保存cid
                    {
                        RuntimeInfo.saveCid(registerResponse.getCid());
                    }

                    Logger.info("register api success ,rsp result = " + registerResponse.getResult());
                    Logger.info("register info success");
                    // Runs only while the flag is unset, so event 29003 is posted once and the
                    // flag then stays true for later successes.
                    if (!RuntimeInfo.isElogInFlagSet()) {
                        EventBusBridge.getInstance().postEvent(29003, "");
                        RuntimeInfo.setElogInFlagValue(true);
                    }
                    // All six keys must be non-empty. If any key is missing, the stored config and
                    // its timestamp keep their earlier values. The extra values and the login type
                    // are saved only together with the keys.
                    if (DataEncoder.isAllNotEmpty(registerResponse.getCtAppId(), registerResponse.getCtAppKey(),
                            registerResponse.getCmAccessKey(), registerResponse.getCmSecret(),
                            registerResponse.getCuAppId(), registerResponse.getCuAppKey())) {
                        ELoginManager.getInstance().saveElkConfig(registerResponse.getCtAppId(), registerResponse.getCtAppKey(),
                                registerResponse.getCmAccessKey(), registerResponse.getCmSecret(),
                                registerResponse.getCuAppId(), registerResponse.getCuAppKey()
                                , registerResponse.getExtraG(), registerResponse.getExtraH(), registerResponse.getExtraI(), registerResponse.getLoginType());
                        Logger.info("get elogin ct = " + ELoginManager.appId + " cm key = " + ELoginManager.accessKey
                                + " cu key = " + ELoginManager.unicomAppId);
                        RuntimeInfo.setElogKeyLastTime(System.currentTimeMillis());
                    }
                    {
                        if (callback != null) {
                            // Success passes no response object, so the caller cannot read the
                            // result code from it.
                            callback.onSuccess(null);
                        }
                    }
                }
                // 注册失败
                else {
                    // For 40009 the saved gyuid is cleared before the failure is passed to the
                    // callback.
                    if (registerResponse.getResult() == 40009) {
                        RuntimeInfo.clearGyUid();
                    }
                    {
                        if (callback != null) {
                            GYResponse gyResponse = GYResponse.obtain(false, registerResponse.getResult(), registerResponse.getMessage());
                            callback.onFailed(gyResponse);
                        }
                    }
                    Logger.info("result = " + registerResponse.getResult() + " msg = " + registerResponse.getMessage());
                }
            }
        } catch (Exception e) {
            onException(e);
        }
    }
}
