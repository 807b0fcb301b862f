/*
 * Runnable that, when the network is available, passes a reporter built from SdkState to the
 * config manager's upload; any Throwable is logged rather than thrown.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

class UploadTask implements Runnable {

    final CoreController tracker;

    UploadTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            if(FlagUtil.isNetworkAvailable(SdkState.appContext)) {
                ConfigManager.getInstance().upload(SdkState.buildReporter());
            }
        } catch(Throwable e){
            Logger.error(e);
        }
    }
}
