package com.getui.gs.ias.core;

class ResumeRunnable implements Runnable {
    final PageLifecycleTracker owner;

    ResumeRunnable(PageLifecycleTracker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recordAppResume();
    }
}
