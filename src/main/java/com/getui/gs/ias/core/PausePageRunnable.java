package com.getui.gs.ias.core;

import android.app.Activity;

class PausePageRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    PausePageRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.savePageInfo(activity);
        owner.recordAppPause();
    }
}
