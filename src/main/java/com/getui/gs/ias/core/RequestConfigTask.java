/*
 * Runnable that binds the device through the shared uploader, but only when the network is
 * available; otherwise it logs and returns.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

class RequestConfigTask implements Runnable {

    final CoreController tracker;

    RequestConfigTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Throwable is caught, not just Exception, so errors from the check or the binding are
        // logged instead of escaping.
        try {

            if(!FlagUtil.isNetworkAvailable(SdkState.appContext)){
                Logger.info("no network, request dynamic config canceled...");
                return;
            }

            StatsUploader.getInstance().bindDevice();

        } catch(Throwable e){
            Logger.error(e);
        }
    }
}
