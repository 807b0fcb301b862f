package cn.yisun.app;

import android.content.Intent;
import android.os.Bundle;

import com.g.gysdk.GYResponse;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    // 一键登录最近一次预登录的结果 (双卡时取其中的号码)
    public static GYResponse gyResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepLaunchData(getIntent());
        loadUrl(launchUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        keepLaunchData(intent);
    }

    private void keepLaunchData(Intent intent) {
        if (intent.getData() != null) {
            MainApplication.launchData = intent.getDataString();
        }
    }
}
