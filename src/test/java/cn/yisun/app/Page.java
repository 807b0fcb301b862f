package cn.yisun.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/** 像页面的 cordova.exec 那样经 Cordova 的插件管理器调用插件, 记下插件回传的每个结果 */
public class Page {
    public final List<PluginResult> results = new ArrayList<>();
    private final CordovaWebView appView;

    public Page(CordovaActivity activity) throws Exception {
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
    }

    /** 与 PluginManager.exec 相同: 按服务名找到插件, 交给它 action 和参数; 返回插件是否认得这个 action */
    public boolean exec(String service, String action, String args) throws Exception {
        CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
        return plugin.execute(action, new JSONArray(args), new CallbackContext(service + action, appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
                super.sendPluginResult(result);
            }
        });
    }

    /** 空转主线程, 直到插件回传了 count 个结果或过了 seconds 秒; 返回最后一个结果 */
    public PluginResult await(int count, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
