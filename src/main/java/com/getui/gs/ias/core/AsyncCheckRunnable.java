package com.getui.gs.ias.core;

import android.app.Activity;

class AsyncCheckRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    AsyncCheckRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.checkPageChange(activity, false);
    }
}
