package cn.yisun.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getui.gs.ias.core.CoreController;
import com.getui.gs.ias.core.ResultCallback;
import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.core.StatsUploader;
import com.getui.gs.ias.db.table.PageEventDao;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.floatwindow.ViewPathUtils;
import com.getui.gs.ias.response.PageView;
import com.getui.gs.ias.util.HashUtils;
import com.getui.gs.ias.util.HttpClient;
import com.getui.gs.server.GsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** 个数统计 (GS): 随应用启动, 各项工作经替身服务器完成 */
@RunWith(RobolectricTestRunner.class)
public class GsTest {
    private static final String KEY = "/encryption/key/fetch";
    private static final String UBI = "/geshu/sdkStatistics/ubi";
    private static final String UED = "/geshu/sdkStatistics/ued";
    private GsServer server;
    private long started; // GS 的库与状态在同一 JVM 的测试间留存: 只看本测试开始后的记录

    /** 应用的另一页: 标题 "第二页", 一个按钮 */
    public static class SecondPage extends Activity {
        Button button;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("第二页");
            LinearLayout layout = new LinearLayout(this);
            button = new Button(this);
            button.setText("按钮");
            button.setOnClickListener(v -> { });
            layout.addView(button);
            setContentView(layout);
        }
    }

    /** 控件自己的无障碍代理: 数点击, 给出自己的节点提供者 */
    static class OwnDelegate extends View.AccessibilityDelegate {
        final AccessibilityNodeProvider provider = new AccessibilityNodeProvider() { };
        int clicks;

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            clicks += eventType == AccessibilityEvent.TYPE_VIEW_CLICKED ? 1 : 0;
            super.sendAccessibilityEvent(host, eventType);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            return provider;
        }
    }

    @Before
    public void serverUp() throws Exception {
        server = GsServer.start();
        point(server);
        started = System.currentTimeMillis();
    }

    @After
    public void serverDown() {
        server.stop();
    }

    private static void point(GsServer to) {
        System.setProperty("gtc.server.gs.as", to.url());
        System.setProperty("gtc.server.gs.as.https", to.url());
    }

    /** 应用已建好, 主线程空转一次: GTC 的 gicid 广播送达, GS 启动 */
    private static void startApp() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void waitForPage(Class<?> activity) throws Exception {
        waitFor("page " + activity.getSimpleName(), () -> activity.getCanonicalName().equals(SdkState.currentPageName));
    }

    /** 离开页面: pause 后等 GS 在后台线程记下离开的页面 (SdkState.pageExitTime 存的是离开时间), 像用户那样再打开下一页 */
    private void leave(ActivityController<?> page) throws Exception {
        long left = System.currentTimeMillis();
        page.pause();
        waitFor("page left", () -> SdkState.pageExitTime != null && SdkState.pageExitTime >= left);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 服务器收到的 ubi 记录中 type 为 type, 生成于 since 之后的 (base64 解开) */
    private List<String> records(int type, long since) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject body : server.received(UBI)) {
            JSONArray bi = body.optJSONArray("biData");
            for (int i = 0; bi != null && i < bi.length(); i++) {
                String data = new String(Base64.decode(bi.getJSONObject(i).getString("data"), Base64.DEFAULT));
                if (bi.getJSONObject(i).getInt("type") == type && Long.parseLong(data.split("[|#]")[type == 11 ? 0 : 2]) >= since) {
                    out.add(data);
                }
            }
        }
        return out;
    }

    /** 服务器收到的本测试中的 activity 页面停留记录 */
    private List<JSONObject> pages(Class<?> activity) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject body : server.received(UBI)) {
            JSONArray data = body.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject p = data.getJSONObject(i);
                if (p.getString("page").equals(activity.getCanonicalName()) && p.getLong("enterTime") >= started) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    @Test
    public void startGetsAGicidAndTracksPages() throws Exception {
        startApp();
        waitFor("bind", () -> server.received("/geshu/sdkStatistics/bd").size() == 1);
        String gicid = server.received(KEY).get(0).getString("cid");
        assertEquals(32, gicid.length());
        assertEquals(gicid, server.received("/geshu/sdkStatistics/bd").get(0).getString("gtcid"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForPage(MainActivity.class);
    }

    @Test
    public void movingBetweenActivitiesUploadsPageStays() throws Exception {
        startApp();
        // 像设备上那样, 页面先布局好, GS 才去找网页 (它的扫描在 resume 之后异步进行)
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().visible().resume();
        waitForPage(MainActivity.class);
        long entered = System.currentTimeMillis();
        WebView web = webView(main.get().getWindow().getDecorView());
        waitFor("web view title poll", () -> System.currentTimeMillis() > entered + 2500); // 每 2 秒取一次网页标题
        leave(main);
        ActivityController<SecondPage> second = Robolectric.buildActivity(SecondPage.class).setup();
        waitForPage(SecondPage.class);
        main.stop();
        waitFor("main page upload", () -> pages(MainActivity.class).size() == 1);

        leave(second);
        main.restart().start().resume();
        waitForPage(MainActivity.class);
        second.stop();
        waitFor("second page upload", () -> pages(SecondPage.class).size() == 1);

        JSONObject first = pages(MainActivity.class).get(0);
        assertEquals("易算", first.getString("title"));
        assertEquals(web.getTitle(), first.getString("wvTitle"));
        assertTrue(first.getLong("exitTime") - first.getLong("enterTime") >= 2000); // 停留了 2.5 秒
        JSONObject next = pages(SecondPage.class).get(0);
        assertEquals("第二页", next.getString("title"));
        assertEquals(MainActivity.class.getCanonicalName(), next.getString("from"));
        assertTrue(next.getLong("enterTime") >= first.getLong("exitTime") - 1000);
        assertEquals(1, pages(MainActivity.class).size());
    }

    @Test
    public void aClickOnASelectedViewIsUploadedUntilBlacklisted() throws Exception {
        startApp();
        SdkState.uploadPeriodMinutes = 0; // 每次入库即上报
        ActivityController<SecondPage> second = Robolectric.buildActivity(SecondPage.class).setup();
        waitForPage(SecondPage.class);
        Button button = second.get().button;
        String pageId = SecondPage.class.getCanonicalName();
        String viewId = ViewPathUtils.getViewPath(button);
        server.addConfig(new JSONObject().put("appid", SdkState.appId).put("type", "0").put("page", pageId).put("view", viewId));
        StatsUploader.getInstance().fetchBaseConfs();
        Event profile = new Event();
        profile.setType(14);
        profile.setBeginTime(System.currentTimeMillis());
        profile.setJsonObject(new JSONObject().put("vip", true));
        CoreController.getInstance().record(profile);

        second.pause().resume(); // 回到页面时按配置 hook 控件
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        waitFor("click upload", () -> server.received(UED).size() == 1);
        String eventId = server.received(UED).get(0).getString("eventId");
        assertEquals(HashUtils.hash(SdkState.appId + pageId + viewId), eventId);
        waitFor("profile upload", () -> server.received("/geshu/sdkStatistics/uud").size() == 1);
        assertTrue(server.received("/geshu/sdkStatistics/uud").get(0).getJSONObject("properties").getBoolean("vip"));

        server.blacklist(eventId);
        button.performClick();
        waitFor("1201", () -> SdkState.eventBlackList.contains(eventId));
        button.performClick();
        Thread.sleep(1500);
        assertEquals(2, server.received(UED).size());
    }

    @Test
    public void aClickCountsOnceForAViewSelectedOnItsPageAndTheViewsOwnDelegatesStay() throws Exception {
        startApp();
        SdkState.uploadPeriodMinutes = 0;
        ActivityController<SecondPage> second = Robolectric.buildActivity(SecondPage.class).setup();
        waitForPage(SecondPage.class);
        Button[] buttons = {new Button(second.get()), new Button(second.get())};
        OwnDelegate[] delegates = {new OwnDelegate(), new OwnDelegate()};
        for (int i = 0; i < 2; i++) {
            buttons[i].setAccessibilityDelegate(delegates[i]);
            ((ViewGroup) second.get().button.getParent()).addView(buttons[i]);
        }
        String pageId = SecondPage.class.getCanonicalName();
        String selected = ViewPathUtils.getViewPath(buttons[0]);
        for (String[] pv : new String[][]{{pageId, selected}, {pageId, selected}, // 同一控件圈选了两次
                {MainActivity.class.getCanonicalName(), ViewPathUtils.getViewPath(buttons[1])}}) { // 别页的控件, 路径相同
            server.addConfig(new JSONObject().put("appid", SdkState.appId).put("type", "0").put("page", pv[0]).put("view", pv[1]));
        }
        StatsUploader.getInstance().fetchBaseConfs();
        second.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        buttons[1].performClick();
        buttons[0].performClick();
        waitFor("click upload", () -> server.received(UED).size() >= 1);
        Thread.sleep(1000);
        assertEquals(1, server.received(UED).size());
        assertEquals(HashUtils.hash(SdkState.appId + pageId + selected), server.received(UED).get(0).getString("eventId"));
        for (int i = 0; i < 2; i++) {
            assertEquals(1, delegates[i].clicks);
            assertSame(delegates[i].provider, buttons[i].getAccessibilityNodeProvider());
        }
    }

    @Test
    public void aGeshuLinkWhileOfflineTellsTheUser() throws Exception {
        startApp();
        SdkState.weakRef = new WeakReference<>(null); // 新进程里还没有记下的页面
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SecondPage.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geshu://login-8"))).setup();
        waitFor("toast", () -> "操作失败，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPostWithoutABodyIsSent() throws Exception {
        byte[] answer = HttpClient.post("%s/encryption/key/fetch", "gs.as.https", null, null, "application/json");
        assertTrue(new String(answer).contains("sid"));
    }

    @Test
    public void backgroundPastTheSessionTimeoutStartsANewSession() throws Exception {
        startApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForPage(MainActivity.class);
        SdkState.sessionTimeoutMillis = 1000;
        main.pause().stop();
        long quick = System.currentTimeMillis();
        main.restart().start().resume(); // 很快回来: 同一会话
        main.pause().stop();
        Thread.sleep(1200);
        long back = System.currentTimeMillis();
        main.restart().start().resume();
        waitFor("new session record", () -> records(11, quick).size() == 1);
        String[] record = records(11, quick).get(0).split("[|#]"); // now|0|上一会话开始#结束
        assertTrue(Long.parseLong(record[0]) >= back);
        assertEquals("0", record[1]);
        assertTrue(Long.parseLong(record[2]) <= Long.parseLong(record[3]));
    }

    @Test
    public void deviceBindSendsTheDeviceFieldsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        startApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("bind", () -> server.received("/geshu/sdkStatistics/bd").size() == 1);
        JSONObject bind = server.received("/geshu/sdkStatistics/bd").get(0);
        assertEquals("bind", bind.getString("action"));
        assertEquals(SdkState.appId, bind.getString("appid"));
        assertEquals(server.received(KEY).get(0).getString("cid"), bind.getString("gtcid"));
        assertEquals("460001234567890", bind.getString("imsi"));
        assertEquals("GS-IAS-2.4.0.0", bind.getString("sdkVersion"));
        assertTrue(bind.has("phoneModel") && bind.has("systemVersion") && bind.has("isFirst"));
        Thread.sleep(500);
        assertEquals(1, server.received("/geshu/sdkStatistics/bd").size());
    }

    @Test
    public void geshuLinkLogsInAndAPickedViewBecomesABaseConfig() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        startApp();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geshu://login-7"));
        ActivityController<SecondPage> second = Robolectric.buildActivity(SecondPage.class, link).setup();
        waitFor("access token", () -> server.received("/geshu/sdk/getAccessToken").size() == 1);
        assertEquals("login-7", server.received("/geshu/sdk/getAccessToken").get(0).getString("loginToken"));
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View[] handle = new View[1];
        waitFor("circle-select handle", () -> {
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                if (v instanceof TextView && "圈选".contentEquals(((TextView) v).getText())) {
                    handle[0] = v;
                }
            }
            return handle[0] != null;
        });

        Button button = second.get().button;
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        handle[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("circle-select upload", () -> server.received("/geshu/sdk/uConfs").size() == 1);
        JSONObject picked = server.received("/geshu/sdk/uConfs").get(0);
        String viewId = ViewPathUtils.getViewPath(button);
        assertEquals(viewId, picked.getString("view"));
        assertEquals("按钮", picked.getString("alias"));
        assertFalse(picked.getString("picData").isEmpty());

        StatsUploader.getInstance().fetchBaseConfs();
        assertEquals(1, SdkState.baseConfs.size());
        PageView config = SdkState.baseConfs.get(0);
        assertEquals(SecondPage.class.getCanonicalName(), config.getPageId());
        assertEquals(viewId, config.getViewId());
    }

    @Test
    public void keyIsExchangedOncePerKeyAndAgainAfterA401() throws Exception {
        startApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        AtomicInteger sent = new AtomicInteger();
        ResultCallback counter = ok -> {
            if (ok) {
                sent.incrementAndGet();
            }
        };
        CoreController.getInstance().sendJson(new JSONObject().put("n", 1), counter);
        waitFor("json upload", () -> sent.get() == 1);
        CoreController.getInstance().sendJson(new JSONObject().put("n", 2), counter);
        waitFor("json upload", () -> sent.get() == 2);
        assertEquals(1, server.received(KEY).size());

        for (int i = 3; i <= 4; i++) { // 新服务器没发过这个 sid: 401, 换一次密钥后重发
            GsServer fresh = GsServer.start();
            point(fresh);
            try {
                CoreController.getInstance().sendJson(new JSONObject().put("n", i), counter);
                int expected = i;
                waitFor("json upload after 401", () -> sent.get() == expected);
                assertEquals(1, fresh.received(KEY).size());
                assertEquals(i, fresh.received(UBI).get(0).getInt("n"));
            } finally {
                fresh.stop();
            }
        }
    }

    @Test
    public void theDailyResetClearsTheDailyCounters() throws Exception {
        SdkState.lastResetTime = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        SdkState.eventBlackList.add("blacklisted-yesterday");
        SdkState.userBlackList = true;
        SdkState.sessionCount = 3;
        startApp();
        waitFor("daily reset", () -> SdkState.eventBlackList.isEmpty());
        assertFalse(SdkState.userBlackList);
        assertEquals(0, SdkState.sessionCount);
        assertTrue(System.currentTimeMillis() - SdkState.lastResetTime < 60 * 1000L);
    }

    @Test
    public void aFailedUploadLeavesThePageRowsForTheNextTry() throws Exception {
        startApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitForPage(MainActivity.class);
        waitFor("start-up uploads", () -> records(8, started).size() == 1 && records(11, started).size() == 1);
        System.setProperty("gtc.server.gs.as", "http://127.0.0.1:1"); // 上报失败
        int before = PageEventDao.getInstance().countPageEvents();
        leave(main);
        ActivityController<SecondPage> second = Robolectric.buildActivity(SecondPage.class).setup();
        waitForPage(SecondPage.class);
        main.stop();
        waitFor("page row", () -> PageEventDao.getInstance().countPageEvents() == before + 1);
        Thread.sleep(1000);
        assertEquals(before + 1, PageEventDao.getInstance().countPageEvents());

        point(server);
        leave(second);
        main.restart().start().resume();
        waitForPage(MainActivity.class);
        second.stop();
        waitFor("rows uploaded", () -> PageEventDao.getInstance().countPageEvents() == 0);
        assertEquals(1, pages(MainActivity.class).size());
        assertEquals(1, pages(SecondPage.class).size());
    }
}
