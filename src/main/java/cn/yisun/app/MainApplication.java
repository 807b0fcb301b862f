package cn.yisun.app;

import android.app.Application;

public class MainApplication extends Application {
    // 打开应用的深链接 (点击通知), Scheme 插件交给页面一次
    public static String lunchData;
}
