/*
 * Runs the tracker's control hook check on the activity its activityRef currently holds;
 * ScrollListener posts it after each scroll.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

class ScrollDelayTask implements Runnable {
    final ScrollListener owner;

    ScrollDelayTask(ScrollListener scrollListener) {
        this.owner = scrollListener;
    }

    @Override
    public void run() {
        owner.owner.checkControlHook((Activity) owner.owner.activityRef.get());
    }
}
