/*
 * Runnable that stores the current wall-clock time as the SDK end time in the stat store, logging
 * any Throwable instead of letting it escape run.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.util.Logger;

class SaveEndTimeTask implements Runnable {

    final CoreController tracker;

    SaveEndTimeTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {

        try{
            Logger.info("save type11 endtime ... startLoopTask");
            StatStore.getInstance().saveSdkEndTime(System.currentTimeMillis());
        } catch(Throwable e){
            Logger.error(e);
        }

    }
}
