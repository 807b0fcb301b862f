/*
 * Reports a start#end time range as upload type 8, tagged with the controller's current page and
 * view ids, and falls back to the controller's range cache when offline or when the upload fails.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.FlagUtil;

class SaveRangeTask implements Runnable {

    final CoreController tracker;
    final long start;
    final long end;

    SaveRangeTask(CoreController tracker, long start, long end){
        this.tracker = tracker;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        if(FlagUtil.isNetworkAvailable(SdkState.appContext)) {
            // The page and view ids are read when the task runs, not when it is built; for
            // example, start 100 and end 200 send pageId|viewId|100#200, and the result is also
            // kept in rangeUploaded.
            tracker.rangeUploaded = StatsUploader.getInstance().uploadBiData(tracker.currentPageId + "|" + tracker.currentViewId +
                    "|" + start + "#" + end, 8);
            if(tracker.rangeUploaded) {
                return;
            }

            tracker.cacheRange(start + "#" + end);
        } else {
            tracker.cacheRange(start + "#" + end);
        }
    }
}
