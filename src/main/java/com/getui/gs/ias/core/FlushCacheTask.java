/*
 * Runnable that has the shared uploader fetch base configurations, logging any exception so that
 * it does not escape run.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

class FlushCacheTask implements Runnable {

    final CoreController tracker;

    FlushCacheTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            StatsUploader.getInstance().fetchBaseConfs();
        } catch(Exception e){
            Logger.error(e);
        }
    }
}
