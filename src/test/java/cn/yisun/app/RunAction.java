package cn.yisun.app;

import android.content.Intent;
import android.net.Uri;

import com.getui.gs.server.GsServer;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 应用的启动命令 (README): 在 Robolectric 下像 Android 一样启动 MainApplication 和 MainActivity,
 * 像页面的 cordova.exec 那样调用 -Dservice 的 -Daction (参数 -Dargs, JSON 数组), 打印插件回传的每个结果.
 * -Ddata 给出打开应用的深链接.
 */
@RunWith(RobolectricTestRunner.class)
public class RunAction {
    @Test
    public void run() throws Exception {
        // 个数统计服务的替身, GTC 替身的设置指向它
        GsServer gs = GsServer.start();
        System.setProperty("gtc.server.gs.as", gs.url());
        System.setProperty("gtc.server.gs.as.https", gs.url());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String data = System.getProperty("data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Page page = new Page(activity);
        if (!page.exec(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[]"))) {
            System.out.println("INVALID_ACTION");
            return;
        }
        page.await(1, Integer.getInteger("wait", 10));
        if (page.results.isEmpty()) {
            System.out.println("(the plugin took the action and sent nothing back)");
        }
        for (PluginResult result : page.results) {
            System.out.println(PluginResult.StatusMessages[result.getStatus()] + ": " + result.getStrMessage());
        }
    }
}
