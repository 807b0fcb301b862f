package cn.yisun.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.g.gysdk.Answers;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.telecomauth.ELoginAuthActivity;
import com.g.gysdk.telecomauth.ELoginManager;
import com.g.gysdk.telecomauth.ResourceUtils;

import gyserver.GyServer;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthTest {
    private Application app;
    private ActivityController<MainActivity> main;
    private Page page;

    @Before
    public void onAChinaTelecomPhone() throws Exception {
        System.setProperty("gy.phone.number", "13800138000");
        System.setProperty("gy.phone.operator", "3");
        System.clearProperty("gy.prelogin.error");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46003");
        Answers.awaitGyuid();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = new Page(main.get());
    }

    @Test
    public void onceLoginOpensTheAuthPageAndLogsIn() throws Exception {
        page.exec("LoginAuth", "onceLogin", "[]");
        ELoginAuthActivity auth = awaitAuthPage();
        assertEquals("138****8000", text(auth, "gy_auth_number"));
        assertEquals("一键登录", text(auth, "gy_auth_login"));
        assertTrue(text(auth, "gy_auth_privacy_text").contains("《隐私政策》"));
        view(auth, "gy_auth_login").performClick();

        String[] answer = page.await(1, 10).getStrMessage().split(",");
        assertEquals(RuntimeInfo.getGyUid(), answer[1]);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(answer[0]));
        }
        assertTrue(auth.isFinishing());
        String[] sign = new String(android.util.Base64.decode(answer[0], 0)).split("\\|");
        long end = System.currentTimeMillis() + 10000;
        while (!GyServer.start().tokens.containsKey(sign[0]) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(3, GyServer.start().tokens.get(sign[0]).getInt("op"));
        assertEquals(sign[1], GyServer.start().tokens.get(sign[0]).getString("authCode"));
        assertTrue(Long.parseLong(sign[2]) > System.currentTimeMillis());
        assertEquals(GyServer.start().tokens.get(sign[0]).getString("processId"), sign[4]);

        ELoginManager.getInstance().saveLoginResult(app, "ok", "30000");
        assertEquals(3, new JSONObject(ConfigManager.getInstance().getDao().getString("eLoginResult", "")).getInt("d"));
    }

    @Test
    public void theOtherWayButtonSwitches() throws Exception {
        page.exec("LoginAuth", "onceLogin", "[]");
        ELoginAuthActivity auth = awaitAuthPage();
        findButton((ViewGroup) view(auth, "gy_auth_body"), "其他方式登录").performClick();
        assertEquals("switch", page.await(1, 10).getStrMessage());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void backCancels() throws Exception {
        page.exec("LoginAuth", "onceLogin", "[]");
        awaitAuthPage().onBackPressed();
        PluginResult result = page.await(1, 10);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("cancel", result.getStrMessage());
    }

    @Test
    public void aFailedPreLoginShowsItsReason() throws Exception {
        System.setProperty("gy.prelogin.error", "网络异常");
        page.exec("LoginAuth", "onceLogin", "[]");
        assertEquals("一键登录失败", page.await(1, 10).getStrMessage());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoSimsAskWhichNumberAndTheSettingsRunPreLoginAgainOrCancel() throws Exception {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        page.exec("LoginAuth", "onceLogin", "[]");
        AlertDialog dialog = awaitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("138****8000"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, settings.getAction());
        shadowOf(main.get()).receiveResult(settings, Activity.RESULT_OK, null);
        view(awaitAuthPage(), "gy_auth_login").performClick();
        assertEquals(RuntimeInfo.getGyUid(), page.await(1, 10).getStrMessage().split(",")[1]);

        page.results.clear();
        page.exec("LoginAuth", "onceLogin", "[]");
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        view(awaitAuthPage(), "gy_auth_login").performClick();
        assertEquals(RuntimeInfo.getGyUid(), page.await(1, 10).getStrMessage().split(",")[1]);

        page.results.clear();
        page.exec("LoginAuth", "onceLogin", "[]");
        awaitDialog().cancel();
        assertEquals("cancel", page.await(1, 10).getStrMessage());
    }

    @Test
    public void testLoginAuthAnswersTrueAndSendsNothing() throws Exception {
        assertTrue(page.exec("LoginAuth", "testLoginAuth", "[]"));
        assertTrue(page.results.isEmpty());
    }

    private ELoginAuthActivity awaitAuthPage() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && ELoginAuthActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(ELoginAuthActivity.class, intent).setup().get();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no auth page");
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // 按标题找 SIM 对话框: 之前测试留下的 Cordova 页面加载超时时会弹出它们自己的对话框
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog
                        && app.getString(R.string.sim_dialog_title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    return (AlertDialog) dialog;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(ResourceUtils.getViewId(activity, name));
    }

    private static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    private static Button findButton(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
