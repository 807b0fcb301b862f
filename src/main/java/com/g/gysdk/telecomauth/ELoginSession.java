package com.g.gysdk.telecomauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.api.CtAuth;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.auth.PhoneAuth;
import com.cmic.sso.sdk.auth.TokenListener;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyCallBackDelegate;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.CmAuthHelper;
import com.g.gysdk.oaid.Logger;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 一次一键登录: 预登录选定的运营商与流水号, 授权页的样式与事件, 以及结果的去处
 */
public class ELoginSession {
    // 一键登录成功的结果码
    public static final int SUCCESS = 30000;
    private static final ELoginSession instance = new ELoginSession();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    public AuthPageListener authPageListener;
    ELoginThemeConfig config;
    WeakReference<Activity> authActivity;
    private volatile int loginType;
    private volatile String processId;
    private ResultListener resultListener;

    public interface ResultListener {
        void onResult(int code, String json);
    }

    public static ELoginSession getInstance() {
        return instance;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getProcessId() {
        return processId;
    }

    public ResultListener getResultListener() {
        return resultListener;
    }

    /**
     * 预登录: 向 SIM 卡所属运营商的 SDK 取号, timeout 毫秒内没有结果即失败; 结果在主线程回调,
     * 成功时 msg 为 {"number": 掩码号码, "operator", "process_id"}
     */
    public void preLogin(int timeout, GyCallBack callBack) {
        final long start = System.currentTimeMillis();
        final int operator = NetworkState.getInstance().getSimType();
        loginType = operator;
        processId = UUID.randomUUID().toString().replace("-", "");
        final AtomicBoolean answered = new AtomicBoolean();
        final ResultListener deliver = deliver(callBack);
        final ResultListener listener = new ResultListener() {
            @Override
            public void onResult(int code, String json) {
                if (!answered.getAndSet(true)) {
                    LogUploadManager.logPreLogin(code == SUCCESS, code, json,
                            ResultHelper.buildCostJson(System.currentTimeMillis() - start).toString());
                    deliver.onResult(code, json);
                }
            }
        };
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fail(listener, operator, "-10002", "预登录超时");
            }
        }, timeout);
        ELoginManager.getInstance().initAuth(new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                requestPreLogin(operator, listener);
            }

            @Override
            public void onFailed(GYResponse response) {
                fail(listener, operator, "-10003", response == null ? "获取一键登录配置失败" : response.getMsg());
            }
        });
    }

    private void requestPreLogin(final int operator, final ResultListener listener) {
        Context context = RuntimeInfo.getAppContext();
        if (operator == 1) {
            CmAuthHelper.preLogin(context, ELoginManager.accessKey, ELoginManager.secret, new TokenListener() {
                @Override
                public void onGetTokenComplete(int code, JSONObject result) {
                    if (code != PhoneAuth.SUCCESS) {
                        fail(listener, operator, "-10004", result.optString("desc"));
                        return;
                    }
                    String number = result.optString("securityphone");
                    PreLoginCache.getInstance().put(1, new PreLoginCache.PreLoginResult(number, null, null,
                            System.currentTimeMillis() + 2 * 60 * 1000));
                    succeed(listener, operator, number);
                }
            });
        } else if (operator == 2) {
            UniAccountHelper.getInstance().preLogin(new com.unicom.xiaowo.account.shield.ResultListener() {
                @Override
                public void onResult(String result) {
                    onOperatorAnswer(operator, result, listener);
                }
            });
        } else if (operator == 3) {
            CtAuth.getInstance().preLogin(new cn.com.chinatelecom.account.api.ResultListener() {
                @Override
                public void onResult(String result) {
                    onOperatorAnswer(operator, result, listener);
                }
            });
        } else {
            fail(listener, operator, "-10001", "无法识别运营商");
        }
    }

    private void onOperatorAnswer(int operator, String answer, ResultListener listener) {
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("result", -1) != 0) {
                fail(listener, operator, "-10004", json.optString("msg"));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            PreLoginCache.getInstance().put(operator, new PreLoginCache.PreLoginResult(data.getString("number"),
                    data.getString("accessCode"), data.getString("authCode"), data.getLong("expires")));
            succeed(listener, operator, data.getString("number"));
        } catch (Exception e) {
            Logger.error(e);
            fail(listener, operator, "-10004", "预登录数据异常");
        }
    }

    private void succeed(ResultListener listener, int operator, String number) {
        JSONObject result = new JSONObject();
        try {
            result.put("number", number);
            result.put("operator", ResourceUtils.getOperatorName(operator));
            result.put("process_id", processId);
        } catch (Exception e) {
            Logger.error(e);
        }
        listener.onResult(SUCCESS, result.toString());
    }

    private void fail(ResultListener listener, int operator, String code, String desc) {
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("error_data", desc);
        } catch (Exception e) {
            Logger.error(e);
        }
        ResultHelper.callbackResult(listener, code, null, processId, metadata, ResourceUtils.getOperatorName(operator));
    }

    /**
     * 结果码为 SUCCESS 时交给 onSuccess, 否则交给 onFailed, 都在主线程
     */
    private ResultListener deliver(GyCallBack callBack) {
        final GyCallBackDelegate delegate = new GyCallBackDelegate(callBack);
        return new ResultListener() {
            @Override
            public void onResult(final int code, final String json) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == SUCCESS) {
                            delegate.notifySuccess(code, json);
                        } else {
                            delegate.notifyFailed(code, json);
                        }
                    }
                });
            }
        };
    }

    /**
     * 打开授权页; 登录或取消的结果交给 callBack
     */
    public void startAuth(ELoginThemeConfig config, GyCallBack callBack) {
        this.config = config;
        resultListener = deliver(callBack);
        Context context = RuntimeInfo.getAppContext();
        context.startActivity(new Intent(context, ELoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void finishAuthActivity() {
        Activity activity = authActivity == null ? null : authActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 当前运营商有未过期的预登录结果
     */
    public boolean isPreLoginResultValid() {
        return PreLoginCache.getInstance().getResult(NetworkState.getInstance().getSimType()) != null;
    }
}
