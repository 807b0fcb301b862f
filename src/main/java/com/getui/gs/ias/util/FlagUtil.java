package com.getui.gs.ias.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.getui.gs.ias.core.FlagHolder;
import com.getui.gs.ias.core.SdkState;

public class FlagUtil {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            Logger.error(t);
        }
        return false;
    }

    /**
     * SDK 已启动 (CoreController 初始化完成)
     */
    public static boolean isEnabled(Context context) {
        return FlagHolder.enabled;
    }

    /**
     * 允许上报 sdk 统计 (sdk.ias.upload.sdk.stat.enable) 且有网络时才绑定设备
     */
    public static boolean isBindAllowed(Context context) {
        return SdkState.autoUpload && isNetworkAvailable(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            Logger.error(t);
        }
        return false;
    }
}
