package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

class HookControlsRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    HookControlsRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            owner.hookClickableChildren(root);
            if (!SdkState.hookedViews.contains(root)) {
                SdkState.hookedViews.add(root);
                owner.registerViewListeners(root);
            }
        } catch (Throwable t) {
            Logger.e(t);
        }
    }
}
