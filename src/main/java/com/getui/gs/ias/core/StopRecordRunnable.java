package com.getui.gs.ias.core;

class StopRecordRunnable implements Runnable {
    final PageLifecycleTracker owner;

    StopRecordRunnable(PageLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reportPageStopped();
    }
}
