/*
 * Stand-in for the China Unicom one-click-login SDK (a sign-in service, not served by any
 * registry): only the members GY calls. init keeps the app's keys for the later calls.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.util.Log;

public class UniAccountHelper {
    private static final UniAccountHelper instance = new UniAccountHelper();
    private Context context;
    private String appId;
    private String appSecret;
    private boolean logEnable = true;

    public static UniAccountHelper getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        if (logEnable) {
            Log.d("UniAccountHelper", "init appId=" + appId);
        }
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }
}
