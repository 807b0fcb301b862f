package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

/**
 * 在 ui 线程里刷新当前页面上已圈选控件的高亮框
 */
class HookCheckUiRunnable implements Runnable {
    final HookCheckTask owner;

    HookCheckUiRunnable(HookCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Activity activity = (Activity) SdkState.weakRef.get();
            owner.owner.showClickableHighlights((ViewGroup) activity.getWindow().getDecorView());
        } catch (Throwable t) {
            Logger.e(t);
        }
    }
}
