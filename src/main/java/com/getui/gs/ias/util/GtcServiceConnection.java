/*
 * Turns one service binding into a single ConnectCallback result: when the service connects, the
 * binder is wrapped in an IdServiceClient, the ID and tracking-limited flag are read into an
 * IdInfo, the callback hears success or failure, and the connection then unbinds itself.
 */
package com.getui.gs.ias.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

final class GtcServiceConnection implements ServiceConnection {

    final ConnectCallback callback;

    final Context context;

    GtcServiceConnection(ConnectCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        IdInfo idInfo = null;

        try {
            IdServiceClient client = new IdServiceClient(binder);
            idInfo = new IdInfo(client.getId(), client.isTrackingLimited(true));
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        try {
            if (idInfo != null) {
                this.callback.onSuccess(idInfo);
            } else {
                this.callback.onFailure();
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        // Unbinding has its own try after the callback, so it still runs when the lookup or the
        // callback throws.
        try {
            this.context.unbindService(this);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
