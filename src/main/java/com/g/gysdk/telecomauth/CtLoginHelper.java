/*
 * Completes an operator one-tap login once a token is available. loginByType checks the network,
 * then picks a path by login type. The CM path fetches a fresh token asynchronously through
 * CmAuthHelper. The CU and CT paths read a pre-login result from PreLoginCache. Each path builds a
 * signed verification payload and passes it to the session's result listener as SUCCESS. It then
 * clears the cached real-time token and uploads the token through RegisterManager, only logging
 * how the upload ends. Failures go through reportError or reportResult to the same listener and to
 * LogUploadManager.
 */
package com.g.gysdk.telecomauth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cmic.sso.sdk.auth.TokenListener;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.oaid.CmAuthHelper;
import com.g.gysdk.oaid.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营商一键登录结果的提交与上报
 */
public class CtLoginHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private volatile static CtLoginHelper instance;
    /**
     * Captured by the first getInstance call; used for the network check and the CM token request.
     */
    private Context context;

    private CtLoginHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the singleton; the context only matters on the first call, and later calls
     * return the existing instance whatever context they pass.
     */
    public static CtLoginHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CtLoginHelper.class) {
                if (instance == null) {
                    instance = new CtLoginHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Joins the fields as token|verifyToken|expiredTime|v2|processId, turning null into empty
     * text, then encodes the bytes as Base64. For example, token "abc", verifyToken null,
     * expiredTime "1000" and processId "p1" give "abc||1000|v2|p1" before encoding. The regex
     * strips the line breaks that Base64.DEFAULT inserts, so the signature is one unbroken string.
     */
    private String buildSign(String token, String verifyToken, String expiredTime, String processId) {
        String signStr = token + "|" + (verifyToken == null ? "" : verifyToken)
                + "|" + (expiredTime == null ? "" : expiredTime) + "|v2|" + (processId == null ? "" : processId);
        return Base64.encodeToString(signStr.getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }

    /**
     * @param token 一键登录用的 token
     */
    private JSONObject buildVerifyParams(String token, String verifyToken, long expiredTime, String processId) throws JSONException {
        // Builds {"verifyType":0,"data":{"token":signature,"expiredTime":ms},"process_id":id},
        // whose text is what the result listener receives on success. The expiry is signed as its
        // decimal text and also stored as a number.
        JSONObject paramRequest = new JSONObject();
        paramRequest.put("verifyType", 0);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", buildSign(token, verifyToken, expiredTime + "", processId));
        jsonObject.put("expiredTime", expiredTime);
        paramRequest.put("data", jsonObject);
        paramRequest.put("process_id", processId);
        return paramRequest;
    }

    /**
     * Wraps desc as error_data and sends the code to the listener with the operator name for
     * loginType. It then uploads a failure log of desc, followed by the throwable's text when one
     * is given. The inner try lets the callback still run if filling the extra info fails. The
     * outer try keeps listener or log exceptions from reaching the caller.
     */
    private void reportError(String resultCode, String gwAuth, String desc, Throwable throwable, String processId, int loginType) {

        try {
            JSONObject extraInfo = new JSONObject();
            try {
                extraInfo.put("error_data", desc);
            } catch (Throwable e) {
                Logger.log(e);
            }

            ResultHelper.callbackResult(ELoginSession.getInstance().getResultListener(), resultCode, gwAuth, processId, extraInfo, ResourceUtils.getOperatorName(loginType));
            LogUploadManager.logELogin(false, resultCode, processId, throwable != null ? desc + throwable : desc);

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * Like reportError, but forwards the operator's own result JSON unchanged as the extra info
     * and logs its text, which is "null" when resultInfo is null.
     */
    private void reportResult(String resultCode, String gwAuth, JSONObject resultInfo, String processId, int loginType) {
        try {
            ResultHelper.callbackResult(ELoginSession.getInstance().getResultListener(), resultCode, gwAuth, processId, resultInfo, ResourceUtils.getOperatorName(loginType));
            LogUploadManager.logELogin(false, resultCode, processId, String.valueOf(resultInfo));
        } catch (Throwable e) {
            Logger.log(e);
        }

    }


    /**
     * authCode is added only for a non-empty verifyToken; the CM and CU paths pass null, so only
     * the CT path sends it.
     */
    private JSONObject buildUploadParams(String processId, String gwAuth, long expiredTime, String verifyToken) throws JSONException {
        JSONObject paramRequest = new JSONObject();
        paramRequest.put("processId", processId);
        paramRequest.put("accessToken", gwAuth);
        paramRequest.put("atExpiresIn", expiredTime);
        if (!TextUtils.isEmpty(verifyToken)) {
            paramRequest.put("authCode", verifyToken);
        }
        return paramRequest;
    }

    /**
     * The token arrives later on the listener callback, not before this method returns;
     * currentTime marks the start so the logged cost covers the SDK round trip.
     */
    public void loginByToken(final String processId) {
        final long currentTime = System.currentTimeMillis();

        CmAuthHelper.getToken(context, ELoginManager.accessKey, ELoginManager.secret, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject resultInfo) {

                //去使用获取到的 token
                if (resultInfo != null && resultInfo.has("token")) {
                    try {
                        long tokenTime = System.currentTimeMillis();
                        String tokenCm = resultInfo.getString("token");
                        // The CM token gets a two-minute local validity: 2*60*1000 = 120000 ms, so
                        // a token received at 1000000 carries expiredTime 1120000.
                        long expiredTime = tokenTime + (2 * 60 * 1000);
                        // The empty verify token leaves the signature's second field empty, as in
                        // "tok||1120000|v2|p1".
                        JSONObject paramRequest = buildVerifyParams(tokenCm, "", expiredTime, processId);

                        // The caller learns of success before the upload; the upload runs
                        // afterwards and its outcome is only logged.
                        ELoginSession.getInstance().getResultListener().onResult(ELoginSession.SUCCESS, paramRequest.toString());
                        LogUploadManager.logELogin(true, resultInfo.opt("resultCode"), processId, ResultHelper.buildCostJson(tokenTime - currentTime).put("action", "GetTokenComplete").toString());
                        // 清空 实时token
                        PreLoginCache.getInstance().clearCmToken();

                        // 提交服务端
                        JSONObject paramUploadRequest = buildUploadParams(processId, tokenCm, expiredTime, null);
                        GyCallBack callBack = new GyCallBackDelegate(new GyCallBack() {
                            @Override
                            public void onFailed(GYResponse error) {
                                Logger.debug("upload cm result failed = " + error.toString());
                            }

                            @Override
                            public void onSuccess(GYResponse gyResponse) {
                                Logger.debug("upload cm result succeed = " + gyResponse.toString());
                            }
                        });
                        // The first argument 1 marks CM, matching loginType 1 in loginByType; CU
                        // uses 2 and CT 3.
                        RegisterManager.getInstance().requestTokenUpload(1, paramUploadRequest, callBack);
                    } catch (Throwable throwable) {
                        Logger.log("cm login error = " + throwable);
                        // Any exception while reading the token or building and sending the
                        // payloads is reported as -40102 with a format-error description.
                        reportError(String.valueOf(-40102), null, "数据格式异常", throwable, processId, ELoginSession.getInstance().getLoginType());
                    }
                } else {
                    // A null result, or one without a token field, reaches the listener as the
                    // SDK's own JSON under -40102.
                    reportResult(String.valueOf(-40102), null, resultInfo, processId, ELoginSession.getInstance().getLoginType());
                }
            }
        });

    }

    /**
     * With no network it reports -20200 and stops; otherwise 2 selects the CU pre-login path, 3
     * the CT path and 1 the CM token path, and any other type does nothing further.
     */
    public void loginByType(final String processId, int loginType) {
        // 判断当前网络
        if (!DeviceInfo.isNetworkAvailable(context)) {
            reportError(String.valueOf(-20200), null, "当前网络不可用", null, processId, loginType);
            return;
        }

        // 联通，上传数据，结束
        if (loginType == 2) {
            loginCuPreData(processId);
        } else if (loginType == 3) {  // CT
            loginCtPreData(processId);
        } else if (loginType == 1) {  // CM
            loginByToken(processId);
        }

    }


    /**
     * 提交预登录的数据
     */
    public void loginCtPreData(final String processId) {
        // Takes the cached pre-login result for operator 3; a missing result reports -40302 and
        // returns before anything is sent.
        try {
            final long startTime = System.currentTimeMillis();
            PreLoginCache.PreLoginResult authCtResult = PreLoginCache.getInstance().getResult(3);
            if (authCtResult == null) {
                reportError(String.valueOf(-40302), null, "预登录数据异常", null, processId, ELoginSession.getInstance().getLoginType());
                return;
            }

            final String token = authCtResult.getToken();
            // The signed payload expires ten minutes from now (600000 ms), while the upload below
            // uses the cache's own getExpiresIn value.
            long expiredTime = System.currentTimeMillis() + (10 * 60 * 1000);
            JSONObject paramRequest = buildVerifyParams(token, authCtResult.getAuthCode(), expiredTime, processId);
            ELoginSession.getInstance().getResultListener().onResult(ELoginSession.SUCCESS, paramRequest.toString());
            // Logged with a fixed result code 200 and the milliseconds spent since startTime.
            LogUploadManager.logELogin(true, 200, processId, ResultHelper.buildCostJson(System.currentTimeMillis() - startTime).toString());
            // 清空 实时token
            PreLoginCache.getInstance().clearCtToken();
            // 提交服务端
            JSONObject paramUploadRequest = buildUploadParams(processId, token, authCtResult.getExpiresIn(), authCtResult.getAuthCode());
            GyCallBack callBack = new GyCallBack() {
                @Override
                public void onFailed(GYResponse error) {
                    Logger.debug("upload ct result failed = " + error.toString());
                }

                @Override
                public void onSuccess(GYResponse gyResponse) {
                    Logger.debug("upload ct result succeed = " + gyResponse.toString());
                }
            };
            // Unlike the CM and CU paths, this callback is passed directly rather than wrapped in
            // GyCallBackDelegate.
            RegisterManager.getInstance().requestTokenUpload(3, paramUploadRequest, callBack);

        } catch (Throwable throwable) {
            Logger.log(throwable);

            reportError(String.valueOf(-40302), null, "数据格式异常", throwable, processId, ELoginSession.getInstance().getLoginType());
        }
    }

    /**
     * 提交预登录的数据
     */
    public void loginCuPreData(final String processId) {
        // Follows the same sequence as the CT path for cached operator 2 with error code -40202;
        // here both the signed expiry and the upload use the cache's getExpiresIn.
        try {
            final long startTime = System.currentTimeMillis();
            PreLoginCache.PreLoginResult authCuResult = PreLoginCache.getInstance().getResult(2);
            if (authCuResult == null) {
                reportError(String.valueOf(-40202), null, "预登录数据异常", null, processId, ELoginSession.getInstance().getLoginType());
                return;
            }

            final String token = authCuResult.getToken();
            JSONObject paramRequest = buildVerifyParams(token, authCuResult.getAuthCode(), authCuResult.getExpiresIn(), processId);
            ELoginSession.getInstance().getResultListener().onResult(ELoginSession.SUCCESS, paramRequest.toString());
            LogUploadManager.logELogin(true, 200, processId, ResultHelper.buildCostJson(System.currentTimeMillis() - startTime).toString());
            // 清空 实时token
            PreLoginCache.getInstance().clearCuToken();

            // Passing null for verifyToken leaves authCode out of the upload body.
            JSONObject paramUploadRequest = buildUploadParams(processId, token, authCuResult.getExpiresIn(), null);
            GyCallBack callBack = new GyCallBackDelegate(new GyCallBack() {
                @Override
                public void onFailed(GYResponse error) {
                    Logger.debug("upload cu result failed = " + error.toString());
                }

                @Override
                public void onSuccess(GYResponse configInfo) {
                    Logger.debug("upload cu result succeed = " + configInfo.toString());
                }
            });
            // 提交服务端
            RegisterManager.getInstance().requestTokenUpload(2, paramUploadRequest, callBack);

        } catch (Throwable throwable) {
            Logger.log(throwable);

            reportError(String.valueOf(-40202), null, "数据格式异常", throwable, processId, ELoginSession.getInstance().getLoginType());
        }
    }
}
