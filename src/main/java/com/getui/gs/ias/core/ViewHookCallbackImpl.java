package com.getui.gs.ias.core;

import android.view.View;
import android.widget.TextView;

import com.getui.gs.ias.floatwindow.ViewHookCallback;
import com.getui.gs.ias.floatwindow.ViewPathUtils;
import com.getui.gs.ias.thread.ScheduledTaskPool;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.ViewScreenshot;

class ViewHookCallbackImpl implements ViewHookCallback {
    final PageLifecycleTracker owner;

    ViewHookCallbackImpl(PageLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onViewPicked(View view) {
        SdkState.viewId = ViewPathUtils.getViewPath(view);
        SdkState.snapshotBitmap = ViewScreenshot.captureView(view);
        final String alias = view instanceof TextView ? ((TextView) view).getText().toString() : SdkState.viewId;
        final String page = SdkState.currentPageName;
        ScheduledTaskPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int status = StatsUploader.getInstance().uploadPageView(alias, 0, page);
                Logger.d("circle select upload " + alias + ", status " + status);
                if (status == 0) {
                    StatsUploader.getInstance().fetchCompleteConfs();
                    owner.rescheduleHookCheck();
                }
            }
        });
    }
}
