package cn.yisun.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.WechatShare.WechatShare;

// 微信分享完成后由微信启动, 把结果交给 WechatShare 的监听
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (WechatShare.listener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatShare.listener.Listener(1, resp.errCode, resp.errStr);
            } else {
                WechatShare.listener.Listener(0, resp.errCode, resp.errStr);
            }
        }
        finish();
    }
}
