package com.getui.gs.ias.core;

import android.app.Activity;

class PageCheckRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    PageCheckRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        owner.checkActivityAsync(activity);
    }
}
