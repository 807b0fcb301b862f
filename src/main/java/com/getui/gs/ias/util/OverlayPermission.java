/*
 * Answers whether the app may draw overlay windows, choosing a check by API level. From M on it
 * uses Settings.canDrawOverlays, and below M a reflective AppOpsManager.checkOp. The compat
 * variant, on API 26 only, instead adds and removes a real window. The probe and reflection paths
 * return false rather than throw.
 */
package com.getui.gs.ias.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Method;

/**
 * 弹窗权限检测 <br>
 */
public class OverlayPermission {

    /**
     * 是否有弹窗权限 -- 高低版本判断 <br/>
     * (android M以上,直接采用Api;android M以下，采用AppOpsManager方式)<br/>
     *
     * @return 有权限返回 true； 反之返回false；<br/>
     */
    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkAppOpsOverlay(context);
    }

    /**
     * 是否有弹窗权限 <br/>
     * (android O时使用Window探测方式；android M以上,直接采用Api；android M以下，采用AppOpsManager方式)<br/>
     *
     * @return 有权限返回 true； 反之返回false；<br/>
     */
    public static boolean hasOverlayPermissionCompat(Context context) {
        // 仅O无window Probing方式判断
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Matches API 26 exactly; 27 and above take the canDrawOverlays branch.
            return probeWindowOverlay(context);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 除O外，使用官方API即可检测
            return Settings.canDrawOverlays(context);
        }
        return checkAppOpsOverlay(context);
    }

    /**
     * 添加并移除一个悬浮窗视图来探测权限 <br/>
     *
     * @return true:有权限 false:无权限 <br/>
     */
    @TargetApi(23)
    private static boolean probeWindowOverlay(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null == windowManager) {
                return false;
            }
            View newView = new View(context);
            // Zero size, not focusable, not touchable and transparent, so the probe shows nothing
            // and takes no input; the window type depends on the API level.
            LayoutParams overlayParams = new LayoutParams(0, 0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY :
                            LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);
            newView.setLayoutParams(overlayParams);
            // addView throws when overlays are not allowed, so reaching removeView proves the
            // permission; the view is removed at once.
            windowManager.addView(newView, overlayParams);
            windowManager.removeView(newView);
            return true;
        } catch (Exception e) {
            Logger.error("hasPermissionForO e:" + e.toString());
        }
        return false;
    }

    /**
     * 反射方式核验
     *
     * @return true:有权限 false:无权限 <br/>
     */
    @TargetApi(19)
    static boolean checkAppOpsOverlay(Context context) {
        boolean isSet = false;
        try {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // 24 为 OP_SYSTEM_ALERT_WINDOW
            Method mgr = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            // Outside an incoming binder call, getCallingUid returns this process's own uid.
            Object modeObj = mgr.invoke(opsManager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            int mode = ((Integer) modeObj);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                isSet = true;
            }
        } catch (Exception e) {
        }
        // Any reflection failure leaves isSet false without logging.
        return isSet;
    }
}
