package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.floatwindow.FloatWindowManager;

import java.lang.ref.WeakReference;

/**
 * 圈选登录: 用 "geshu" 深链接带来的 loginToken 换 accessToken, 成功后取已圈选的配置并打开圈选悬浮窗
 */
class LoginTokenRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final String loginToken;
    final Activity activity;

    LoginTokenRunnable(PageLifecycleTracker owner, String loginToken, Activity activity) {
        this.owner = owner;
        this.loginToken = loginToken;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!StatsUploader.getInstance().fetchAccessToken(loginToken)) {
            return;
        }
        StatsUploader.getInstance().fetchCompleteConfs();
        StatsUploader.getInstance().fetchCompletePageConfs();
        CoreController.getInstance().setHookEnabled(true);
        owner.enableHookOverlay();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkState.weakRef = new WeakReference<>(activity);
                FloatWindowManager.getInstance().start();
                owner.rescheduleHookCheck();
            }
        });
    }
}
