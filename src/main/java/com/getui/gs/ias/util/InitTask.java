/*
 * Runnable wrapper so AdIdBinder.bindAdIdService, with the stored context and callback, runs on
 * whichever thread executes the task.
 */
package com.getui.gs.ias.util;

import android.content.Context;

final class InitTask implements Runnable {

    final Context context;

    final ConnectCallback callback;

    InitTask(Context context, ConnectCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        AdIdBinder.bindAdIdService(this.context, this.callback);
    }
}
