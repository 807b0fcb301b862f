package cn.yisun.app;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepLunchData(getIntent());
        loadUrl(launchUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        keepLunchData(intent);
    }

    private void keepLunchData(Intent intent) {
        if (intent.getData() != null) {
            MainApplication.lunchData = intent.getDataString();
        }
    }
}
