/*
 * Stand-in for the China Telecom one-click-login SDK (a sign-in service, not served by any
 * registry): only the members GY calls. init keeps the app's keys for the pre-login.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

import org.json.JSONObject;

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
                JSONObject answer = Gateway.preLogin(3, appId, appSecret);
                try {
                    listener.onResult((answer.has("error") ? new JSONObject().put("result", -1).put("msg", answer.get("error"))
                            : new JSONObject().put("result", 0).put("msg", "success").put("data", answer)).toString());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }
}
