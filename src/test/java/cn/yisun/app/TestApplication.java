package cn.yisun.app;

import android.content.pm.PackageManager;

import com.g.gysdk.Restart;

import gyserver.GyServer;

/**
 * 测试与启动命令用的应用: 像新进程那样清掉 SDK 的单例 (Robolectric 在测试间保留类的静态状态),
 * 起好服务器的替身, 再像 MainApplication 一样启动
 */
public class TestApplication extends MainApplication {
    @Override
    public void onCreate() {
        Restart.gy();
        try {
            GyServer.start(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("GY_APP_ID"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
