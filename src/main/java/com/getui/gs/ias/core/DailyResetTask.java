/*
 * Periodic check that resets the controller's daily counters once a day has elapsed since
 * SdkState's last reset, logging exceptions instead of propagating them.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

class DailyResetTask implements Runnable {

    final CoreController tracker;

    DailyResetTask(CoreController tracker){
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            long now = System.currentTimeMillis();
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in an int.
            if(now - SdkState.lastResetTime >= 1000 * 60 * 60 * 24){
                tracker.resetDailyCounters();
            }
        } catch(Exception e){
            Logger.error(e);
        }
    }
}
