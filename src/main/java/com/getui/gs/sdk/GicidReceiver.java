/*
 * Waits for a broadcast carrying a "gicid" string extra and passes it, with the SDK key, to a new
 * GsExtension's onCreate.
 */
package com.getui.gs.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.getui.gs.ias.stub.GsExtension;
import com.getui.gs.sdk.log.GsLog;

final class GicidReceiver extends BroadcastReceiver {
    public GicidReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent == null || !intent.hasExtra("gicid")) {
                GsLog.logMessage("gcmanager receive ,but gicid is null");
            } else {
                String gicid = intent.getStringExtra("gicid");
                GsExtension gsExtension = new GsExtension();
                gsExtension.onCreate(context, GsConstants.KEY, gicid);
            }
            // Unregistering after either branch makes the receiver handle only its first
            // broadcast; an exception thrown earlier skips this and leaves it registered.
            context.unregisterReceiver(this);
        } catch (Exception e) {
            GsLog.logException(e);
        }
    }
}
