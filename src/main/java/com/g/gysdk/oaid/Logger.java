package com.g.gysdk.oaid;

import android.text.TextUtils;
import android.util.Log;

/**
 * GY SDK 日志, 只有打开调试开关时才输出
 */
public class Logger {
    // 云验证缓存在 TokenCache 中的 key
    public static final String CACHE_KEY = "gy_cloud_verify";
    private static final String TAG = "GYSDK";
    // 调试开关
    public static boolean debug = false;

    public static void log(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void info(Object msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void logWarning(Object msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void error(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void logError(Object msg) {
        print(Log.ERROR, TAG, msg);
    }

    private static void print(int priority, String tag, Object msg) {
        if (!debug) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(priority, TextUtils.isEmpty(tag) ? TAG : tag, text);
    }
}
