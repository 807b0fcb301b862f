package cn.yisun.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import cn.yisun.app.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String SHARE = "[\"标题\", \"描述\", \"https://example.com/a\", \"session\"]";

    private Page start(Intent intent) throws Exception {
        return new Page(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    @Test
    public void schemeHandsTheLaunchDataOnce() throws Exception {
        Page page = start(new Intent(Intent.ACTION_VIEW, Uri.parse("yisun://order?id=7")));
        page.exec("Scheme", "openWithScheme", "[]");
        page.exec("Scheme", "openWithScheme", "[]");
        assertEquals("notification,yisun://order?id=7", page.results.get(0).getStrMessage());
        assertEquals("", page.results.get(1).getStrMessage());
    }

    @Test
    public void wechatShareRefusesAnEmptyField() throws Exception {
        Page page = start(new Intent());
        page.exec("WechatShare", "shareToWechat", "[\"标题\", \"\", \"https://example.com/a\", \"session\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.results.get(0).getStatus());
        assertEquals("传递数据有误", page.results.get(0).getStrMessage());
    }

    @Test
    public void wechatShareWithoutWechat() throws Exception {
        Page page = start(new Intent());
        page.exec("WechatShare", "shareToWechat", SHARE);
        assertEquals("没有安装微信", page.await(1, 5).getStrMessage());
    }

    @Test
    public void wechatShareReachesWechatAndItsAnswerReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Page page = start(new Intent());
        page.exec("WechatShare", "shareToWechat", SHARE.replace("session", "timeline"));

        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWechat.getExtras());
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        answer(app, BaseResp.ErrCode.ERR_OK, null);
        assertEquals("分享成功", page.await(1, 5).getStrMessage());
        answer(app, BaseResp.ErrCode.ERR_SENT_FAILED, "发送失败");
        assertEquals("发送失败", page.await(2, 5).getStrMessage());
    }

    /** 微信的一方: 像微信那样把分享的结果发给应用的 WXEntryActivity */
    private void answer(Application app, int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putInt("_wxapi_command_type", resp.getType());
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent fromWechat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup();
    }
}
