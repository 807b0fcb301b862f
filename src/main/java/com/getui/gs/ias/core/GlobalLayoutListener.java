package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PageLifecycleTracker owner;

    GlobalLayoutListener(PageLifecycleTracker owner) {
        this.owner = owner;
    }

    // 布局变化后延时检查页面是否切换 (fragment 切换等)
    @Override
    public void onGlobalLayout() {
        owner.schedulePageCheck((Activity) owner.activityRef.get());
    }
}
