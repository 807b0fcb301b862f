/*
 * Debounces page-change checks: each execute() cancels the pending PageCheckTask, if any, and
 * schedules a new one on the shared pool.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.thread.ScheduledTaskPool;

class PageScheduler implements Callback {
    final PageLifecycleTracker owner;

    PageScheduler(PageLifecycleTracker pageLifecycleTracker) {
        this.owner = pageLifecycleTracker;
    }

    @Override
    public void execute() {
        if (owner.pageCheckTask != null) {
            // Cancelling with interruption means that, in a burst of calls, only the last one's
            // check survives.
            owner.pageCheckTask.cancel(true);
        }
        // The stored future is what the next execute() cancels.
        owner.pageCheckTask = ScheduledTaskPool.getInstance().schedule(new PageCheckTask(this), 500);
    }
}
