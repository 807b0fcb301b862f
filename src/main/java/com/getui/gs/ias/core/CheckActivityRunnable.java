package com.getui.gs.ias.core;

import android.app.Activity;

class CheckActivityRunnable implements Runnable {
    final PageLifecycleTracker owner;
    final Activity activity;

    CheckActivityRunnable(PageLifecycleTracker owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    // 回到一个 activity: 离开的页面已由 pause/stop 记下, 这里只重置进页时间与页面标识
    @Override
    public void run() {
        owner.checkPageChange(activity, true);
    }
}
