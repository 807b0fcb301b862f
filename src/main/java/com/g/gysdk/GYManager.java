package com.g.gysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.Logger;
import com.g.gysdk.telecomauth.AuthPageListener;
import com.g.gysdk.telecomauth.ELoginSession;
import com.g.gysdk.telecomauth.ELoginThemeConfig;

/**
 * GY SDK 的入口
 */
public class GYManager {
    private static final String VERSION = "1.6.0.0";
    private static volatile GYManager instance;

    public enum VerifyType {
        // 云验证
        CLOUD("1"),
        // 短信验证
        SMS("3");

        private final String value;

        VerifyType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static GYManager getInstance() {
        if (instance == null) {
            synchronized (GYManager.class) {
                if (instance == null) {
                    instance = new GYManager();
                }
            }
        }
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * 启动 SDK: 应用的 GY app id 来自 manifest 的 meta-data "GY_APP_ID"; 注册 (或按间隔重新注册), 上传上次未传完的日志
     */
    public void init(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            RuntimeInfo.init(appContext, info.metaData == null ? null : info.metaData.getString("GY_APP_ID"));
            RegisterManager.getInstance().setContext(appContext);
            RegisterManager.getInstance().checkRegisterInterval();
            RegisterManager.getInstance().checkLocalLogs();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * 一键登录的预登录, timeout 毫秒; 成功时 msg 的 JSON 带有掩码号码 "number"
     */
    public void ePreLogin(int timeout, GyCallBack callBack) {
        ELoginSession.getInstance().preLogin(timeout, callBack);
    }

    public boolean isPreLoginResultValid() {
        return ELoginSession.getInstance().isPreLoginResultValid();
    }

    /**
     * 打开授权页一键登录; 成功时 msg 的 JSON 带有 data.token
     */
    public void eAccountLogin(ELoginThemeConfig config, GyCallBack callBack) {
        ELoginSession.getInstance().startAuth(config, callBack);
    }

    public void finishAuthActivity() {
        ELoginSession.getInstance().finishAuthActivity();
    }

    public void setAuthPageListener(AuthPageListener listener) {
        ELoginSession.getInstance().authPageListener = listener;
    }

    /**
     * 在授权页上加一个应用自己的视图
     */
    public void addRegisterViewConfig(String id, AuthRegisterViewConfig config) {
        ELoginSession.getInstance().registerViews.put(id, config);
    }

    public int getSimCount(Context context) {
        return DeviceInfo.getSimSlotCount(context);
    }
}
