package cn.yisun.app;

import android.app.Application;

import com.g.gysdk.GYManager;
import com.getui.gs.sdk.GsManager;

public class MainApplication extends Application {
    // 打开应用的深链接 (点击通知), Scheme 插件交给页面一次
    public static String launchData;

    @Override
    public void onCreate() {
        super.onCreate();
        GYManager.getInstance().init(this);
        // 个数统计: GTC 发来 gicid 后启动
        GsManager.init(this);
    }
}
