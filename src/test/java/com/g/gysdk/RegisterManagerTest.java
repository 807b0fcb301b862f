package com.g.gysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.Feedback;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.jsbridge.BridgeWebView;
import com.g.gysdk.telecomauth.ResourceUtils;

import gyserver.GyServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegisterManagerTest {
    private static final String OWN_PN = GyServer.md5("13800138000");
    private static final String OTHER_PN = GyServer.md5("13900139000");
    private final Answers answers = new Answers();
    private RegisterManager manager;
    private GyServer server;
    private String gyuid;
    private Dialog captcha;

    @Before
    public void started() throws Exception {
        System.setProperty("gy.phone.number", "13800138000");
        server = GyServer.start();
        gyuid = Answers.awaitGyuid();
        manager = RegisterManager.getInstance();
    }

    @Test
    public void theStartRegistersAndKeepsTheOperatorKeys() throws Exception {
        assertTrue(gyuid.startsWith("gy"));
        assertTrue(RuntimeInfo.isElogInFlagSet());
        JSONObject elk = new JSONObject(ConfigManager.getInstance().getDao().getString("elk-1.6.0.0", ""));
        assertEquals("ct" + GyServer.md5("ctYOUR_GY_APP_ID").substring(0, 8), elk.getString("a"));

        ConfigManager.getInstance().getDao().remove("elk-1.6.0.0");
        manager.getMenuKey(answers);
        assertEquals(20000, answers.next().response.getCode());
        assertEquals(elk.toString(), ConfigManager.getInstance().getDao().getString("elk-1.6.0.0", ""));
    }

    @Test
    public void anUnknownAppStopsTheRegisterTask() throws Exception {
        Application app = Restart.gy();
        RuntimeInfo.clearGyUid();
        RuntimeInfo.init(app, "no-such-app");
        RegisterManager.getInstance().checkRegisterInterval();
        long end = System.currentTimeMillis() + 10000;
        while (ReflectionHelpers.getField(RegisterManager.getInstance(), "registerTimer") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(ReflectionHelpers.getField(RegisterManager.getInstance(), "registerTimer"));
        awaitEvent(app, 40004);
        assertEquals("", RuntimeInfo.getGyUid());

        RegisterManager.getInstance().getMenuKey(answers);
        assertEquals(10002, answers.next().response.getCode());
    }

    @Test
    public void verifyReachesEachOutcome() throws Exception {
        manager.verify(OWN_PN, GYManager.VerifyType.CLOUD.value(), "", answers);
        Answers.Answer answer = answers.next();
        assertEquals(answer.response.toString(), 20001, answer.response.getCode());
        assertEquals(gyuid, answer.response.getGyuid());

        RuntimeInfo.setVerifyBiLastRequestTime(0);
        manager.verify(OTHER_PN, GYManager.VerifyType.CLOUD.value(), "", answers);
        answer = answers.next();
        assertEquals("failed", answer.kind);
        assertEquals(90001, answer.response.getCode());

        manager.verify(OWN_PN, GYManager.VerifyType.SMS.value(), "tpl-1", answers);
        answer = answers.next();
        assertEquals("sent", answer.kind);
        assertEquals(20002, answer.response.getCode());

        manager.verify(OWN_PN, GYManager.VerifyType.SMS.value(), "tpl-1", answers);
        assertEquals(10010, answers.next().response.getCode());
        manager.verify("13800138000", GYManager.VerifyType.CLOUD.value(), "", answers);
        assertEquals(10003, answers.next().response.getCode());
    }

    @Test
    public void verifySmsSucceedsWithARequestId() throws Exception {
        manager.verifySms(OWN_PN, "tpl-1", answers);
        Answers.Answer answer = answers.next();
        assertEquals(answer.response.toString(), 22002, answer.response.getCode());
        assertEquals(GyServer.md5(gyuid + OWN_PN + "sms"), answer.response.getReqId());
    }

    @Test
    public void verifyPicSucceedsSilentlyOrOpensTheCaptcha() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.verifyPic(OWN_PN, GYManager.VerifyType.CLOUD.value(), "biz", activity, false, answers);
        Answers.Answer answer = answers.next();
        assertEquals(28001, answer.response.getCode());
        assertEquals(GyServer.md5(gyuid + OWN_PN), answer.response.getValidate());

        manager.verifyPic(OTHER_PN, GYManager.VerifyType.CLOUD.value(), "biz", activity, false, answers);
        BridgeWebView page = awaitCaptcha();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/vcode/mobile/?nonSense=1"));
        page.callHandler("getVCode", "", "1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("captcha-" + GyServer.md5(gyuid + OTHER_PN)));
    }

    @Test
    public void startPicVerifyShowsTheCaptchaAndAnswersItsBridge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.startPicVerify(activity, "biz", false, answers);
        BridgeWebView page = awaitCaptcha();
        Dialog dialog = captcha;
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/vcode/mobile/?nonSense=0"));

        page.callHandler("ready", "", "1");
        assertEquals(10016, answers.next().response.getCode());
        assertTrue(dialog.isShowing());
        page.callHandler("getBaseInfo", "", "2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(gyuid));
        page.callHandler("vertifyComplete", "{\"result\":20000,\"msg\":\"ok\",\"data\":{\"validate\":\"v-1\"}}", "3");
        Answers.Answer answer = answers.next();
        assertEquals("success", answer.kind);
        assertEquals(27001, answer.response.getCode());
        assertEquals("v-1", answer.response.getValidate());

        manager.startPicVerify(activity, "biz", false, answers);
        awaitCaptcha().callHandler("cancel", "", "4");
        answer = answers.next();
        assertEquals("failed", answer.kind);
        assertEquals(10015, answer.response.getCode());
    }

    @Test
    public void checkLoginAndRegister() throws Exception {
        manager.checkLogin(new CheckBuilder().put("account", "a1"), answers);
        JSONObject data = new JSONObject(answers.next().response.getMsg());
        assertEquals("login", data.getString("action"));
        assertEquals("a1", data.getJSONObject("params").getString("account"));
        manager.checkRegister(new CheckBuilder(), answers);
        assertEquals("register", new JSONObject(answers.next().response.getMsg()).getString("action"));
    }

    @Test
    public void anUploadedTokenValidates() throws Exception {
        manager.requestTokenUpload(3, new JSONObject().put("processId", "p-1").put("accessToken", "tok-1").put("atExpiresIn", 600), answers);
        assertEquals("success", answers.next().kind);
        assertEquals("p-1", server.tokens.get("tok-1").getString("processId"));

        manager.validateToken("tok-1", OWN_PN, "pt", 3, answers);
        Answers.Answer answer = answers.next();
        assertEquals("success", answer.kind);
        assertEquals(30000, answer.response.getCode());
        manager.validateToken("tok-2", OWN_PN, "pt", 3, answers);
        assertEquals(30001, answers.next().response.getCode());
    }

    @Test
    public void pendingLogsAndFeedbackReachTheServerAtTheNextStartAndAreRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long day = 24 * 60 * 60 * 1000L;
        ConfigManager.getInstance().getLoginLogDao().insert("{\"log\":\"kept\"}", System.currentTimeMillis());
        ConfigManager.getInstance().getLoginLogDao().insert("{\"log\":\"old\"}", System.currentTimeMillis() - 8 * day);
        app.getSharedPreferences("elogin", Context.MODE_PRIVATE).edit().putString("exit_e_login", "{\"log\":\"exit\"}").commit();
        Feedback.sendFeedback("10015");
        RuntimeInfo.setLastRegisterTime(0);

        Restart.gy();
        GYManager.getInstance().init(app);
        long end = System.currentTimeMillis() + 10000;
        while (!(server.logs.contains("exit") && ConfigManager.getInstance().getLoginLogDao().queryAll().isEmpty()
                && sentFeedback().contains("YOUR_GY_APP_ID:10015") && !cachedFeedback().contains("10015"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.logs.contains("kept"));
        assertFalse(server.logs.contains("old"));
        assertTrue(ConfigManager.getInstance().getLoginLogDao().queryAll().isEmpty());
        assertTrue(sentFeedback().contains("YOUR_GY_APP_ID:10015"));
        assertFalse(cachedFeedback().contains("10015"));
    }

    private String sentFeedback() throws Exception {
        String sent = "";
        for (JSONObject entry : server.feedback) {
            sent += entry.getString("appid") + ":" + entry.getString("actionId") + " ";
        }
        return sent;
    }

    private String cachedFeedback() {
        return ConfigManager.getInstance().getLogDao().queryValues().toString();
    }

    private BridgeWebView awaitCaptcha() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // 按类型找: 之前测试留下的 Cordova 页面加载超时时会弹出它们自己的对话框
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof CaptchaDialogManager.CaptchaDialog && dialog != captcha) {
                    captcha = dialog;
                    return (BridgeWebView) dialog.findViewById(ResourceUtils.getViewId(dialog.getContext(), "gy_pic_webview"));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no captcha");
    }

    private void awaitEvent(Application app, int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (EventBusBridge.ACTION_EVENT.equals(intent.getAction()) && intent.getIntExtra("code", 0) == code) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event " + code);
    }
}
