/*
 * Gets the activity held in SdkState.weakRef and runs HookCheckUiRunnable on its UI thread,
 * passing along this task's tracker.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

class HookCheckTask implements Runnable {
    final PageLifecycleTracker owner;

    HookCheckTask(PageLifecycleTracker pageLifecycleTracker) {
        this.owner = pageLifecycleTracker;
    }

    @Override
    public void run() {
        ((Activity) SdkState.weakRef.get()).runOnUiThread(new HookCheckUiRunnable(this));
    }
}
