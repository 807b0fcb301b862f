/*
 * Process-wide static state: whether initialization has run, and the application context.
 */
package com.getui.gs.sdk.config;

import android.content.Context;

/**
 * 运行状态
 */
public class GsState {
    public static boolean initialized = false;
    public static Context appContext;
}
