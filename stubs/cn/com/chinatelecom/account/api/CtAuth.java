/*
 * Stand-in for the China Telecom one-click-login SDK (a sign-in service, not served by any
 * registry): only the members GY calls. init keeps the app's keys for the pre-login.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

import operators.Gateway;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private String appId;
    private String appSecret;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
        this.appId = appId;
        this.appSecret = appSecret;
        logger.info("CtAuth", "init appId=" + appId);
    }

    /**
     * Pre-login through the operators' gateway stand-in, answered on a thread of its own:
     * {"result":0,"data":{"number","accessCode","authCode","expires"}} or {"result":-1,"msg"}.
     */
    public void preLogin(final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(Gateway.preLoginResult(3, appId, appSecret));
            }
        }).start();
    }
}
