/*
 * Binds to the Google Play services advertising-id service and passes the caller's callback to a
 * GtcServiceConnection. startInBackground runs an InitTask on a fresh thread, because
 * bindAdIdService will not bind on the main thread.
 */
package com.getui.gs.ias.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

public class AdIdBinder {
    /**
     * 开始绑定
     */
    public static void  startInBackground(final Context context, ConnectCallback connectCallback) {
        new Thread(new InitTask(context, connectCallback)).start();
    }

    /**
     * 绑定服务
     */
    public static boolean bindAdIdService(Context context, ConnectCallback connectCallback) {
        boolean result = false;
        // Returns false when called on the main looper's thread, so callers must already be on a
        // worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return result;
        }

        if (context == null || connectCallback == null) {
            return result;
        }

        // 未安装Google Play商店时不绑定
        try {
            // Throws when the Play Store package is absent, and any exception here makes the
            // method return false without binding.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return result;
        }


        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        GtcServiceConnection gtcServiceConnection = new GtcServiceConnection(connectCallback,context);
        result = context.bindService(intent, gtcServiceConnection, Context.BIND_AUTO_CREATE);

        return result;
    }
}
