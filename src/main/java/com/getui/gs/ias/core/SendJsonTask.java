/*
 * Uploads one JSON object through the shared uploader and passes the boolean outcome to the
 * controller's result callback.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

class SendJsonTask implements Runnable {

    final CoreController tracker;
    final JSONObject json;

    SendJsonTask(CoreController tracker, JSONObject json){
        this.tracker = tracker;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            boolean result = StatsUploader.getInstance().uploadJson(json);
            tracker.resultCallback.onResult(result);
        } catch(Exception e){
            // An exception is reported to the callback as false rather than being dropped.
            Logger.error(e);
            tracker.resultCallback.onResult(false);
        }
    }
}
