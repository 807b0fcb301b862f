/*
 * A Cordova plugin that runs a one-tap phone-number login through GYManager's auth page and
 * reports the result to the JavaScript caller as a token or an error string. execute sends
 * "onceLogin" to the UI thread, where Login registers two extra views and a page listener and
 * builds the full-screen theme. It then uses a still-valid pre-login or requests a new one before
 * opening the page in eLogin. With more than one SIM, a dialog shows the pre-login number first;
 * returning from the settings screen it offers leads onActivityResult to pre-login again. The
 * callbackContext and config fields carry state between these steps, and MainActivity.gyResponse
 * holds the latest pre-login response.
 */
package org.apache.cordova.LoginAuth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yisun.app.MainActivity;
import cn.yisun.app.R;
import cn.yisun.app.bean.LoginFailBean;
import cn.yisun.app.bean.result;

import com.alibaba.fastjson.JSON;
import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.cmic.sso.sdk.utils.rglistener.CustomInterface;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.telecomauth.AuthPageListener;
import com.g.gysdk.telecomauth.ELoginThemeConfig;

import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAuth extends CordovaPlugin {
    /**
     * Used to build views, the SIM dialog and toasts, and to read screen density, so it must stay
     * non-null after initialize.
     */
    private Context                  mContext;
    /**
     * Replaced on every execute call; onActivityResult reports through whichever callback was
     * stored last, because the settings result arrives outside any execute call.
     */
    private CallbackContext          callbackContext;
    /**
     * Set by Login. The dialog and onActivityResult paths reuse it, so Login must have run first,
     * or eLogin gets null and rejects with an error.
     */
    private ELoginThemeConfig        config;
    // 跳转系统设置页的请求码
    private final int REQUEST_SETTING_CODE = 10;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * @param cordova 插件接口
     * @param webView webView
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The webview's context is preferred because showSimDialog builds an AlertDialog from
        // mContext; the application or plugin context is used only when it is null.
        mContext = webView.getContext();
        if (mContext == null) {
            mContext = cordova.getActivity().getApplication();
            if (mContext == null) {
                mContext = cordova.getContext();
            }
        }
    }

    /**
     * Executes the request and returns PluginResult.
     * @param action 动作标识
     * @param args JSONArry数据,在cordova中操作原生的方法，传递进来的是json
     * @param callbackContext 回调
     * @return 是否找到相对应的动作
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("XJ=", "loginAuth->execute:"+args);
        this.callbackContext = callbackContext;

        // This action is accepted but sends nothing back to the callback.
        if(action.equals("testLoginAuth")) {
            return true;
        }else if(action.equals("onceLogin")){
            // The auth-page views and the dialog are created inside Login, so it runs on the UI
            // thread; the result arrives later through callbackContext while execute returns true
            // at once.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Login(callbackContext);
                }
            });
            return true;
        }
        // Returning false tells Cordova the action is unknown, so the caller gets an
        // invalid-action error.
        return false;
    }

    /**
     * dp转px
     * @param context 上下文
     * @param dpValue dp值
     * @return px值
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 16 dp at density 2.75 gives
        // 44.5, stored as 44.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Registers a centered, transparent text button under the key "other_button", topMarginDp
     * below the top of its parent. Tapping it rejects the JavaScript call with "switch" and closes
     * the auth page, letting the web side offer another sign-in route.
     */
    private void setCustomConfig(int topMarginDp, final CallbackContext callbackContext){
        Button button = new Button(mContext);
        button.setText("其他方式登录");
        button.setTextColor(Color.parseColor("#3973FF"));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, dip2px(mContext, topMarginDp), 0, 0);
        button.setLayoutParams(layoutParams);

        AuthRegisterViewConfig otherLoginButton = new AuthRegisterViewConfig.Builder()
                .setView(button)
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        Log.e("XJ=", "switch");
                        callbackContext.error("switch");
                        GYManager.getInstance().finishAuthActivity();
                    }
                }).build();
        GYManager.getInstance().addRegisterViewConfig("other_button", otherLoginButton);
    }

    /**
     * Registers a centered vertical layout holding one grey hint line under the key "info_text",
     * topMarginDp down. It is built without a click handler, so it only displays text.
     */
    private void setInfoConfig(int topMarginDp, CallbackContext callbackContext){
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.setMargins(0, dip2px(mContext, topMarginDp), 0, 0);
        linearLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(mContext);
        textView.setText("未注册的手机号验证通过后将自动注册");
        textView.setTextColor(Color.parseColor("#A2A2A2"));
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        linearLayout.addView(textView);



        AuthRegisterViewConfig infoText = new AuthRegisterViewConfig.Builder()
                .setView(linearLayout)
                .setRootViewId(0)
                .build();
        GYManager.getInstance().addRegisterViewConfig("info_text", infoText);
    }

    public void Login(CallbackContext callbackContext) {
        // The extra views are registered before eAccountLogin opens the page, so they appear on
        // it; 270 and 400 are their top margins in dp.
        setCustomConfig(270, callbackContext);
        setInfoConfig(400, callbackContext);

        // Kept in the field as well so the dialog and settings paths can call eLogin with the same
        // theme.
        config = getFullScreenConfig(mContext);


        // Each listener method only logs; the login outcome comes through the GyCallBack passed in
        // eLogin.
        GYManager.getInstance().setAuthPageListener(new AuthPageListener() {
            /**
             * 隐私条款点击回调
             */
            @Override
            public void onPrivacyClick(String name, String url) {
                Log.d("XJ=", "隐私条款点击回调:" + name + ":" + url);
            }

            /**
             * 隐私条款复选框点击回调
             */
            @Override
            public void onPrivacyCheckBoxClick(boolean checked) {
                Log.d("XJ=", "隐私条款复选框点击回调:" + checked);
            }
            /**
             * 一键登录按钮点击回调
             */
            @Override
            public void onLoginButtonClick() {
                Log.d("XJ=", "⼀键登录按钮点击回调");
            }
            /**
             * 授权页启动回调
             */
            @Override
            public void onAuthActivityCreate(Activity activity) {
                Log.d("XJ=", "授权⻚⾯启动回调");
            }
            /**
             * 隐私条款页启动回调
             */
            @Override
            public void onAuthWebActivityCreate(Activity activity) {
                Log.d("XJ=", "隐私条款⻚⾯启动回调");
            }
        });

        // A pre-login that is still valid is reused and no new one is requested.
        if (GYManager.getInstance().isPreLoginResultValid()) {
            // With more than one SIM, the user confirms the number first. It is read from the
            // "number" field of the JSON message in the cached MainActivity.gyResponse; a missing
            // response or bad JSON rejects the call.
            if(GYManager.getInstance().getSimCount(mContext)>1){
                GYResponse gyResponse = MainActivity.gyResponse;
                if (gyResponse != null) {
                    try {
                        JSONObject json = new JSONObject(gyResponse.getMsg());
                        String number = json.getString("number");

                        showSimDialog(number, callbackContext);
                    } catch (JSONException e) {
                        callbackContext.error("异常报错");
                    }
                } else{
                    callbackContext.error("异常报错");
                }
            }else {
                eLogin(config, callbackContext);
            }
        } else {
            // A new pre-login with a 5000 timeout; only its callbacks decide the next step.
            GYManager.getInstance().ePreLogin(5000,new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                    Log.e("XJ=", "LoginAuth->onSuccess:"+gyResponse);
                    if(GYManager.getInstance().getSimCount(mContext)>1){
                        // Cached so a later Login that finds the pre-login still valid can read
                        // the number from it.
                        MainActivity.gyResponse = gyResponse;
                        try {
                            JSONObject json = new JSONObject(gyResponse.getMsg());
                            String number = json.getString("number");

                            showSimDialog(number, callbackContext);
                        } catch (JSONException e) {
                            callbackContext.error("异常报错");
                        }
                    }else {
                        eLogin(config, callbackContext);
                    }
                }

                @Override
                public void onFailed(GYResponse errorResponse) {
                    Log.e("XJ=", "LoginAuth->onFailed:"+errorResponse);
                    // The failure message is parsed into LoginFailBean. A non-empty
                    // metadata.error_data is shown as a toast before the call is rejected.
                    LoginFailBean loginFailBean = JSON.parseObject(errorResponse.getMsg(),LoginFailBean.class);

                    if(loginFailBean!=null&&!TextUtils.isEmpty(loginFailBean.metadata.error_data)){
                        Toast.makeText(mContext,loginFailBean.metadata.error_data,Toast.LENGTH_SHORT).show();
                    }
                    // The failure response is cached too, replacing any earlier success.
                    MainActivity.gyResponse = errorResponse;
                    callbackContext.error("一键登录失败");
                }
            });

        }
    }

    /**
     * Three outcomes. The settings button opens the data-roaming settings with
     * REQUEST_SETTING_CODE, and onActivityResult picks it up. The entry button goes on to eLogin.
     * Back or an outside tap cancels the dialog and rejects with "cancel". The number is put into
     * the dialog text through String.format.
     */
    private void showSimDialog(String number, final CallbackContext callbackContext) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.sim_dialog_title)
                .setMessage(String.format(mContext.getResources().getString(R.string.sim_dialog_content), number))
                .setNegativeButton(R.string.sim_dialog_setting_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cordova.startActivityForResult(LoginAuth.this, new Intent(
                                Settings.ACTION_DATA_ROAMING_SETTINGS), REQUEST_SETTING_CODE);
                    }
                })
                .setPositiveButton(R.string.sim_dialog_entry_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eLogin(config, callbackContext);
                    }
                })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        callbackContext.error("cancel");
                    }
                })
                .show();
    }

    private void eLogin(ELoginThemeConfig config,final CallbackContext callbackContext){
        // Guards the dialog and settings paths, which reach here through the config field.
        if(config==null){
            callbackContext.error("异常报错");
            return;
        }
        // Opens the auth page styled by config; both callbacks below settle the JavaScript call
        // and then close the page.
        GYManager.getInstance().eAccountLogin(config, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {

                Log.e("XJ=", "LoginAuth->onSuccess:"+gyResponse.getCode());
                String token = "";
                try {
                    JSONObject json = new JSONObject(gyResponse.getMsg());
                    // The token comes from data.token in the message JSON. Success sends the token
                    // and the gyuid joined by a comma, such as "T,U"; any exception here rejects
                    // with the generic failure instead.
                    token = json.getJSONObject("data").getString("token");
                    Log.e("XJ=", "数据: token 已取得");
                    callbackContext.success(token + "," + gyResponse.getGyuid());
                }catch (Exception e){
                    callbackContext.error("一键登录失败");
                }
                // Runs after both the success and the failure branch, so the page closes either
                // way.
                GYManager.getInstance().finishAuthActivity();
            }

            @Override
            public void onFailed(GYResponse errorResponse) {
                Log.e("XJ=", "LoginAuth->onFailed:"+errorResponse);
                String errorMsg = errorResponse.getMsg();
                Log.e("XJ=", "LoginAuth->onFailed:"+errorMsg);
                if(!TextUtils.isEmpty(errorMsg)){
                    // The error message is parsed into result. An error_data equal to the cancel
                    // text maps to "cancel", so JavaScript can tell a user cancel apart from a
                    // failed login; an empty message gives the generic failure.
                    result result = JSON.parseObject(errorMsg,result.class);
                    if("取消登录".equals(result.metadata.error_data)) {
                        Log.e("XJ=", "cancel");
                        callbackContext.error("cancel");
                    }else {
                        callbackContext.error("一键登录失败");
                    }
                }else {
                    callbackContext.error("一键登录失败");
                }
                GYManager.getInstance().finishAuthActivity();
            }
        });
    }

    public ELoginThemeConfig getFullScreenConfig(Context context) {
        ELoginThemeConfig.Builder builder = new ELoginThemeConfig.Builder();

        // The background video is read from media.MP4 in the app's cache directory. The privacy
        // block's bottom offset is the navigation bar height converted to dp, so the block sits
        // above the bar.
        builder.setAuthVideoBGPath(context.getCacheDir().getAbsolutePath()+"/media.MP4")
                .setStatusBar(Color.TRANSPARENT, Color.TRANSPARENT, true)
                .setAuthNavLayout(Color.TRANSPARENT, 49, true, false)
                .setAuthNavTextView("登录", Color.BLACK, 17, false, "服务条款", Color.BLACK, 17)
                .setAuthNavTextViewTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
                .setAuthNavReturnImgView("gy_left_black", 24, 24, false, 12)
                .setLogoImgView("icon", 71, 71, false, 125, 0, 0)
                .setNumberView(Color.BLACK, 20, 200, 0, 0)
                .setSwitchView("切换账号", 0xFF3973FF, 14, true, 249, 0, 0)
                .setSwitchViewTypeface(Typeface.DEFAULT)
                .setLogBtnLayout("login_btn_normal", 268, 36, 324, 0, 0)
                .setLogBtnTextView("一键登录", Color.WHITE, 15)
                .setSloganView(0xFFA8A8A8, 10, 382, 0, 0)
                .setSloganViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC))
                .setPrivacyLayout(256, 0, px2dip(context, getNavigationBarHeight(context)), 0)
                .setPrivacyCheckBox("login_unchecked", "login_checked", true, 12, 12)
                .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 10)
                .setPrivacyTextView("登录即同意", "与", "和", "并使用本机号码登录")
                .setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.DEFAULT_BOLD)
                .setPrivacyClauseText("隐私政策", "https://www.app.example/privacy.html",
                        "示例服务协议", "https://www.app.example/service.html", "", "")
                .setPrivacyUnCheckedToastText("请同意服务条款");

        return builder.build();
    }

    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest dp: a 132 px bar at density 2.75 gives 48.5, stored as 48.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Result is in pixels. With a navigation bar, it is the system navigation_bar_height
     * dimension, or 0 if that resource id is missing. Without one, a fixed 20 px is used as a
     * margin.
     */
    private int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        if (hasNavBar(context)) {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = id > 0 ? rs.getDimensionPixelSize(id) : 0;
        } else {
            navigationBarHeight = 2 * 10;
        }
        return navigationBarHeight;
    }

    /**
     * When the framework exposes config_showNavigationBar, that value is used, and then the
     * qemu.hw.mainkeys override is applied: "1" forces false and "0" forces true. Otherwise, a
     * device without a permanent menu key is taken to have a navigation bar.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * SystemProperties is not public API, so its get method is reached through reflection, and
     * only on KitKat or later. Any reflection failure is swallowed and null is returned, which
     * hasNavBar treats as no override.
     */
    private String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {
            }
        }
        return sNavBarOverride;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the settings request started by showSimDialog is handled here. Pre-login runs again
        // after the user leaves settings, then login goes on with the stored config and callback.
        // On failure the response is cached and the call is rejected.
        if(requestCode == REQUEST_SETTING_CODE){
            GYManager.getInstance().ePreLogin(5000,new GyCallBack() {
                @Override
                public void onSuccess(GYResponse gyResponse) {
                    MainActivity.gyResponse = gyResponse;
                    eLogin(config, callbackContext);
                }

                @Override
                public void onFailed(GYResponse errorResponse) {
                    MainActivity.gyResponse = errorResponse;
                    callbackContext.error("一键登录失败");
                }
            });
        }
    }
}
