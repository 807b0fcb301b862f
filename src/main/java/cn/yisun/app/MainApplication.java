package cn.yisun.app;

import android.app.Application;

import com.g.gysdk.GYManager;

public class MainApplication extends Application {
    // 打开应用的深链接 (点击通知), Scheme 插件交给页面一次
    public static String lunchData;

    @Override
    public void onCreate() {
        super.onCreate();
        GYManager.getInstance().init(this);
    }
}
