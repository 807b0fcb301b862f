package com.g.gysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;

import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.database.DBHelper;
import com.g.gysdk.database.LogDao;
import com.g.gysdk.database.LoginLogDao;
import com.g.gysdk.database.RunTimeDao;
import com.g.gysdk.did.DidCache;
import com.g.gysdk.oaid.OaidManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class GyBaseTest {
    private Application app;

    @Before
    public void start() throws Exception {
        Answers.awaitGyuid();
        app = Restart.gy();
    }

    @Test
    public void configIsKeptEncryptedAndReadBackAfterARestart() {
        ConfigManager.getInstance().getDao().putString("sdk.gy.gyuid", "gyuid-42");
        Restart.gy();
        assertEquals("gyuid-42", new RunTimeDao(DBHelper.getInstance(app)).getString("sdk.gy.gyuid", ""));
        assertEquals("gyuid-42", RuntimeInfo.getGyUid());

        Cursor cursor = DBHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT key, value FROM r", null);
        assertTrue(cursor.getCount() > 1);
        while (cursor.moveToNext()) {
            assertFalse(cursor.getString(0).startsWith("sdk.gy") || cursor.getString(0).equals("version"));
            assertFalse(cursor.getString(1).contains("gyuid-42"));
        }
        cursor.close();
    }

    @Test
    public void logTablesInsertReadAndDelete() {
        LogDao logDao = ConfigManager.getInstance().getLogDao();
        logDao.insert("a", "{\"actionId\":\"a\"}");
        logDao.insert("b", "{\"actionId\":\"b\"}");
        assertTrue(logDao.queryValues().containsAll(Arrays.asList("{\"actionId\":\"a\"}", "{\"actionId\":\"b\"}")));
        logDao.clear();
        assertFalse(logDao.queryValues().contains("{\"actionId\":\"a\"}"));

        LoginLogDao loginLogDao = ConfigManager.getInstance().getLoginLogDao();
        long day = 24 * 60 * 60 * 1000L;
        loginLogDao.insert("{\"log\":\"old\"}", System.currentTimeMillis() - 8 * day);
        loginLogDao.insert("{\"log\":\"new\"}", System.currentTimeMillis() - 6 * day);
        List<LoginLogDao.LoginLogRecord> records = loginLogDao.queryAll();
        assertEquals("{\"log\":\"old\"}", records.get(0).getLog());
        assertTrue(records.get(0).isExpired());
        assertFalse(records.get(1).isExpired());
        loginLogDao.deleteById(records.get(0).getId());
        assertEquals(1, loginLogDao.queryAll().size());
        assertEquals("{\"log\":\"new\"}", loginLogDao.queryAll().get(0).getLog());
    }

    @Test
    public void didStaysTheSameAndIsRestoredFromTheStoreThatStillHoldsIt() {
        DidCache.getInstance(app).getDeviceInfo();
        String did = DidCache.getInstance(app).getDidByKey("GT_SETTING_DID_KEY");
        assertEquals(32, did.length());

        // 只剩主存储
        app.getSharedPreferences("gt_sp", Context.MODE_PRIVATE).edit().clear().commit();
        Restart.gy();
        assertEquals(did, DidCache.getInstance(app).getDidByKey("GT_SETTING_DID_KEY"));

        // 只剩系统设置
        app.getSharedPreferences("gy_did", Context.MODE_PRIVATE).edit().clear().commit();
        Restart.gy();
        DidCache.getInstance(app).getDeviceInfo();
        assertEquals(did, Settings.System.getString(app.getContentResolver(), "gy_did"));
        assertEquals(did, DidCache.getInstance(app).getDidByKey("GT_SETTING_DID_KEY"));
    }

    @Test
    public void oaidIsAnsweredWhenTheVendorServiceCannotGiveOne() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(hms);

        final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // 服务绑上了却迟迟不连接 (主线程不运转); 两个请求各得各的回答
        OaidManager.getInstance().requestOaid(app, executor, answerTo(answers, "a"));
        OaidManager.getInstance().requestOaid(app, executor, answerTo(answers, "b"));
        assertArrayEquals(new Object[]{"a", true, null}, answers.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[]{"b", true, null}, answers.poll(10, TimeUnit.SECONDS));

        shadowOf(app).declareActionUnbindable("com.uodis.opendevice.OPENIDS_SERVICE");
        OaidManager.getInstance().requestOaid(app, executor, answerTo(answers, "c"));
        assertArrayEquals(new Object[]{"c", true, null}, answers.poll(5, TimeUnit.SECONDS));

        // 小米系统的 getOAID 没有给出 id
        OaidManager.MsaIdProvider msa = new OaidManager.MsaIdProvider();
        assertTrue(msa.isAvailable(app));
        assertNull(msa.getOaid(app));
    }

    private static OaidManager.IdCallback answerTo(final LinkedBlockingQueue<Object[]> answers, final String request) {
        return new OaidManager.IdCallback() {
            @Override
            public void onIdsReceived(boolean isSupported, String oaid) {
                answers.add(new Object[]{request, isSupported, oaid});
            }
        };
    }

    @Test
    public void simCountAndNetworkTypeFollowTheDevice() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        assertEquals(2, DeviceInfo.getSimSlotCount(app));

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, DeviceInfo.getActiveNetworkType(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, DeviceInfo.getActiveNetworkType(app));
    }
}
