package com.getui.gs.ias.core;

import android.view.ViewTreeObserver;

// 滚动后延时检查控件 hook，并重新调度高亮任务
class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final PageLifecycleTracker owner;

    ScrollListener(PageLifecycleTracker pageLifecycleTracker) {
        this.owner = pageLifecycleTracker;
    }

    @Override
    public void onScrollChanged() {
        // Earlier posts are not removed, so each scroll callback queues its own check, each
        // running 200 ms after that callback.
        owner.mainHandler.postDelayed(new ScrollDelayTask(this), 200);
        // Runs on every scroll callback, right after the delayed check is posted.
        owner.rescheduleHookCheck();
    }
}
