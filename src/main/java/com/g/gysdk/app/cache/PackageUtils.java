package com.g.gysdk.app.cache;

import android.content.Context;

import com.g.gysdk.oaid.Logger;

public class PackageUtils {

    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }
    }
}
