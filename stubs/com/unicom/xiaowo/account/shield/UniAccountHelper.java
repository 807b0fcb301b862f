/*
 * Stand-in for the China Unicom one-click-login SDK (a sign-in service, not served by any
 * registry): only the members GY calls. init keeps the app's keys for the pre-login.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.util.Log;

import operators.Gateway;

public class UniAccountHelper {
    private static final UniAccountHelper instance = new UniAccountHelper();
    private String appId;
    private String appSecret;
    private boolean logEnable = true;

    public static UniAccountHelper getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        if (logEnable) {
            Log.d("UniAccountHelper", "init appId=" + appId);
        }
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /**
     * Pre-login through the operators' gateway stand-in, answered on a thread of its own:
     * {"result":0,"data":{"number","accessCode","authCode","expires"}} or {"result":-1,"msg"}.
     */
    public void preLogin(final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(Gateway.preLoginResult(2, appId, appSecret));
            }
        }).start();
    }
}
