/*
 * Runnable that delegates to the uploader's flushPending; nothing is caught here, so any failure
 * propagates out of run.
 */
package com.getui.gs.ias.core;

class FlushPendingTask implements Runnable {

    final CoreController tracker;

    FlushPendingTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {
        StatsUploader.getInstance().flushPending();
    }
}
