package com.getui.gs.sdk;

import android.content.Context;
import android.content.IntentFilter;

import com.getui.gtc.GtcManager;

/**
 * GS 的启动: 等 GTC 发来 gicid (GicidReceiver), 再启动统计
 */
public class GsManager {

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        app.registerReceiver(new GicidReceiver(), new IntentFilter(GtcManager.ACTION_GICID));
        GtcManager.start(app);
    }
}
