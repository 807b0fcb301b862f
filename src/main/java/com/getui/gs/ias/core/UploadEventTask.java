/*
 * Throttled event upload: calls the controller's uploadEvents only when the configured upload
 * period has passed since the last upload and the network is available.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

class UploadEventTask implements Runnable {

    final CoreController tracker;

    UploadEventTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {

        long now = System.currentTimeMillis();
        // The period is in minutes, so a value of 5 gives 300,000 ms; the final 1000L makes the
        // product long.
        if(now - SdkState.lastUploadTime >= SdkState.getUploadPeriodMinutesOrDefault() * 60 * 1000L){
            if(FlagUtil.isNetworkAvailable(SdkState.appContext)){
                Logger.info("upload event run ... , interval time =" + (now - SdkState.lastUploadTime)/1000 + "s");
                // The time is recorded in memory and persisted before uploading, so a failed
                // upload still waits a full period, while an offline run leaves the time
                // unchanged.
                SdkState.lastUploadTime = now;
                StatStore.getInstance().saveUploadEventTime(now);
                tracker.uploadEvents();
            }
        }

    }
}
