package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

class HookActivityRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    HookActivityRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            owner.hookClickableChildren((ViewGroup) activity.getWindow().getDecorView());
        } catch (Throwable t) {
            Logger.e(t);
        }
    }
}
