package com.getui.gs.ias.core;

import android.app.Activity;

import com.getui.gs.ias.floatwindow.OverlayListener;

class OverlayListenerImpl implements OverlayListener {
    final PageLifecycleTracker owner;

    OverlayListenerImpl(PageLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onDrop(float x, float y) {
        Activity activity = (Activity) owner.activityRef.get();
        if (activity != null) {
            owner.floatWindow.pick(activity.getWindow().getDecorView(), x, y);
        }
    }
}
