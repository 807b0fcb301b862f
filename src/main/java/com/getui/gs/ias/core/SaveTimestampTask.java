/*
 * Builds a timestamp record, resets the shared SDK start and end timestamps to now, and uploads
 * the record when the network is available. It stores the upload result in
 * tracker.timestampUploaded and caches the record through the controller when there is no network
 * or the upload fails.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

class SaveTimestampTask implements Runnable {

    final CoreController tracker;
    final boolean firstStart;

    SaveTimestampTask(CoreController tracker, boolean firstStart){
        this.tracker = tracker;
        this.firstStart = firstStart;
    }

    @Override
    public void run() {

        try{
            long now = System.currentTimeMillis();
            // With now=1000, a first start gives "1000|1000|1000#1000". Otherwise, with a previous
            // start of 500 and end of 900, it gives "1000|0|500#900".
            String record = firstStart ?
                    (now + "|" + now + "|" + now + "#" + now) :
                    (now + "|0|" + SdkState.sdkStartTimestamp + "#" + SdkState.sdkEndTimestamp);

            // The reset happens after the record is built, so the record keeps the previous
            // values.
            SdkState.sdkStartTimestamp = now;
            SdkState.sdkEndTimestamp = now;

            if(FlagUtil.isNetworkAvailable(SdkState.appContext)) {
                tracker.timestampUploaded =  StatsUploader.getInstance().uploadBiData(record, 11);
                if(tracker.timestampUploaded) {
                    return;
                }
            }

            //没网或者上传失败统一缓存
            tracker.cacheRecord(record);

        } catch(Throwable e){
            Logger.error(e);
        }

    }
}
