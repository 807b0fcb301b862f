/*
 * Stand-in for the Getui GTC core's device id service (com.getui.gtc, not served by any registry).
 * Only what GS calls: start() assigns this install a gicid (random, kept in the GTC core's
 * preferences so every later start hands out the same one) and sends it to the app's own
 * receivers in the broadcast ACTION_GICID, extra "gicid".
 */
package com.getui.gtc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GtcManager {
    public static final String ACTION_GICID = "com.getui.gtc.action.GICID";

    public static void start(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gtc", Context.MODE_PRIVATE);
        String gicid = sp.getString("gicid", null);
        if (gicid == null) {
            gicid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("gicid", gicid).commit();
        }
        context.sendBroadcast(new Intent(ACTION_GICID).setPackage(context.getPackageName()).putExtra("gicid", gicid));
    }
}
