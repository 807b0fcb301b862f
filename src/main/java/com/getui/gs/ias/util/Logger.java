package com.getui.gs.ias.util;

import android.util.Log;

import com.getui.gs.ias.core.SdkState;

/**
 * SDK 日志, 只在 meta-data IAS_LOG 打开 (SdkState.logEnabled) 时输出
 */
public class Logger {
    private static final String TAG = "GS-IAS";

    public static void d(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        debug(msg);
    }

    public static void printInfo(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void log(Object msg) {
        debug(String.valueOf(msg));
    }

    public static void log(String msg, String more) {
        debug(msg + more);
    }

    public static void debug(String msg) {
        if (SdkState.logEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(Object err) {
        error(err);
    }

    public static void logThrowable(Throwable t) {
        error(t);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void error(Object err) {
        if (SdkState.logEnabled) {
            if (err instanceof Throwable) {
                Log.e(TAG, String.valueOf(err), (Throwable) err);
            } else {
                Log.e(TAG, String.valueOf(err));
            }
        }
    }
}
