/*
 * Runnable that asks the owning scheduler's tracker to check for a page change on the activity in
 * its activityRef.
 */
package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.util.Logger;

class PageCheckTask implements Runnable {
    final PageScheduler owner;

    PageCheckTask(PageScheduler pageScheduler) {
        this.owner = pageScheduler;
    }

    @Override
    public void run() {
        // Any Throwable is logged rather than propagated, so a failed check never escapes into the
        // pool thread.
        try {
            owner.owner.checkPageChange((Activity) owner.owner.activityRef.get(), false);
        } catch (Throwable t) {
            Logger.e(t);
        }
    }
}
