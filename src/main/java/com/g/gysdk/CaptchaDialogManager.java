package com.g.gysdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.telecomauth.ResourceUtils;
import com.g.gysdk.jsbridge.BridgeHandler;
import com.g.gysdk.jsbridge.BridgeResponse;
import com.g.gysdk.jsbridge.BridgeWebView;
import com.g.gysdk.jsbridge.DefaultBridgeHandler;
import com.g.gysdk.oaid.LoadingDialog;
import com.g.gysdk.oaid.Logger;
import com.g.gysdk.auth.RegisterManager;
import com.getui.gtc.server.ServerManager;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CaptchaDialogManager {
    private Timer timeoutTimer;
    private static final String LOG_TAG = CaptchaDialogManager.class.toString();
    private LoadingDialog loadingDialog;
    private CaptchaDialog captchaDialog;

    private void startTimeout(final GyCallBackDelegate gyCallBackListener) {
        try {
            Logger.log(LOG_TAG, "timer start ...");
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (gyCallBackListener != null) {
                            gyCallBackListener.notifyFailed(10006, "");
                        }
                    } catch (Throwable e) {
                        Logger.log("onTick", e.getMessage());
                    }
                }
            };

            timeoutTimer = new Timer();
            timeoutTimer.schedule(timerTask, 15000);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    private void notifyError(Exception e, GyCallBackDelegate gyCallBackListener) {
        Logger.log(e.toString());
        if (gyCallBackListener != null) {
            gyCallBackListener.notifyFailed(10006, "网络请求异常");
        }
    }

    public void hideLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            Logger.log("hideLoadingDialog", e.getMessage());
        }
    }

    public void showLoadingDialog(Context context) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }

            loadingDialog = new LoadingDialog(context, ResourceUtils.getStyleId(context, "gy_translationTheme"));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.show();
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void showCaptcha(Context context, final PicCallBackDelegate gyCallBackListener) {
        showCaptchaWithToken(context, "", gyCallBackListener);
    }

    public void showCaptchaWithToken(Context context, String token, final PicCallBackDelegate gyCallBackListener) {
        int networkType = DeviceInfo.getActiveNetworkType(context);
        if (networkType == -1) {
            gyCallBackListener.notifyFailed(10006, "网络请求异常");
            return;
        }
        try {
            if (gyCallBackListener.isShowLoading()) {
                if (loadingDialog == null || !loadingDialog.isShowing()) {
                    Logger.log(LOG_TAG, "ProgressDialog is not showing , drop this call");
                    gyCallBackListener.notifyFailed(10015, "");
                    return;
                }
            }

            startTimeout(gyCallBackListener);
            captchaDialog = new CaptchaDialog(context, ResourceUtils.getStyleId(context, "gy_translationTheme"), token, gyCallBackListener);
            // create the dialog so the page starts loading; it is shown again once the page reports "ready"
            captchaDialog.show();
            captchaDialog.hide();
            WindowManager.LayoutParams layoutParams = captchaDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            captchaDialog.getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            notifyError(e, gyCallBackListener);
        }
    }

    public long getHourStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return (cal.getTimeInMillis() / 1000) * 1000;
    }

    public void release() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            captchaDialog = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        Logger.log(LOG_TAG, "release...");
    }

    public class CaptchaDialog extends AlertDialog implements View.OnClickListener {
        private PicCallBackDelegate gyCallBackListener;
        private String mToken;

        public CaptchaDialog(Context context, int themeResId, String token, PicCallBackDelegate delegate) {
            super(context, themeResId);
            mToken = token;
            gyCallBackListener = delegate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            try {
                super.onCreate(savedInstanceState);
                setContentView(ResourceUtils.getLayoutId(getContext(), "gy_pic_dialog"));
                BridgeWebView webView = (BridgeWebView) findViewById(ResourceUtils.getViewId(getContext(), "gy_pic_webview"));
                webView.setBackgroundColor(0); // 设置背景色
                webView.setDefaultHandler(new DefaultBridgeHandler());
                webView.registerHandler("getVCode", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            if (!TextUtils.isEmpty(mToken)) {
                                response.respond(mToken);
                                mToken = "";
                            }
                        } catch (Exception e) {
                            Logger.log(LOG_TAG, e.toString());
                        }
                    }
                });

                webView.registerHandler("ready", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            if (gyCallBackListener != null) {
                                gyCallBackListener.notifyReady(10016, "动画验证码准备工作完成");
                            }
                            captchaDialog.show();
                            timeoutTimer.cancel();
                        } catch (Exception e) {
                            Logger.log(LOG_TAG, e.toString());
                        }
                    }
                });

                webView.registerHandler("startCatchSensor", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int captchaTime = jsonObject.optInt("time");
                            RegisterManager.getInstance().stopSensorsDelayed(captchaTime);
                            JSONObject successJson = new JSONObject();
                            successJson.put("success", "true");
                            response.respond(successJson.toString());
                        } catch (Exception e) {
                            Logger.log(LOG_TAG, e.toString());
                            try {
                                JSONObject failedJson = new JSONObject();
                                failedJson.put("success", "false");
                                failedJson.put("message", e.toString());
                                response.respond(failedJson.toString());
                            } catch (Exception e1) {
                                Logger.log(LOG_TAG, e1.toString());
                            }
                        }
                    }
                });

                webView.registerHandler("getSensorInfo", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            response.respond(RegisterManager.getInstance().buildSensorJson());
                        } catch (Exception e) {
                            Logger.log(LOG_TAG, e.toString());
                        }
                    }
                });

                webView.registerHandler("getBaseInfo", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("gyuid", RuntimeInfo.getGyUid());
                            jsonObject.put("businessId", RuntimeInfo.getClientId());
                            jsonObject.put("appid", RuntimeInfo.getAppId());
                            response.respond(jsonObject.toString());
                        } catch (Exception e) {
                            Logger.log(e.toString());
                        }
                    }
                });

                webView.registerHandler("vertifyComplete", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int result = jsonObject.optInt("result", -1);
                            String msg = jsonObject.optString("msg", "");
                            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                            String validate = dataJsonObject.optString("validate", "");
                            if (result == 20000) //验证成功
                            {
                                if (gyCallBackListener != null) {
                                    GYResponse gyResponse = GYResponse.obtain(true, 27001, msg);
                                    gyResponse.setValidate(validate);
                                    if (RuntimeInfo.isElogInFlagSet()) {
                                        gyResponse.setGyuid(RuntimeInfo.getGyUid());
                                    }
                                    gyCallBackListener.onSuccess(gyResponse);
                                }
                                if (captchaDialog == null) return;
                                captchaDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.log(e.toString());
                        }
                    }
                });

                webView.registerHandler("cancel", new BridgeHandler() {
                    @Override
                    public void handle(String data, BridgeResponse response) {
                        try {
                            if (captchaDialog == null) return;
                            captchaDialog.dismiss();
                            Feedback.sendFeedback("10015");
                            if (gyCallBackListener != null) {
                                gyCallBackListener.notifyFailed(10015, "");
                            }
                        } catch (Exception e) {
                            Logger.log(e.toString());
                        }
                    }
                });

                String url;
                if (TextUtils.isEmpty(mToken)) {
                    url = ServerManager.getServer("gy.as") + "/vcode/mobile/" + "?nonSense=0&t=" + getHourStartMillis();
                } else {
                    url = ServerManager.getServer("gy.as") + "/vcode/mobile/" + "?nonSense=1&t=" + getHourStartMillis();
                }

                webView.loadUrl(url);
                Logger.log(LOG_TAG, "url" + ">" + url);
            } catch (Exception e) {
                Logger.log(e.toString());
                notifyError(e, gyCallBackListener);
            }
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Feedback.sendFeedback("10015");
                if (gyCallBackListener != null) {
                    gyCallBackListener.notifyFailed(10015, "");
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }
}
