/*
 * Stand-in for the China Telecom one-click-login SDK (a sign-in service, not served by any
 * registry): only the members GY calls. init keeps the app's keys for the later calls.
 */
package cn.com.chinatelecom.account.api;

import android.content.Context;

public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private Context context;
    private String appId;
    private String appSecret;
    private TraceLogger logger;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.logger = logger;
        logger.info("CtAuth", "init appId=" + appId);
    }
}
