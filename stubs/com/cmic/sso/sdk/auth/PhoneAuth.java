/*
 * Stand-in for the China Mobile one-click-login SDK (a sign-in service, not served by any
 * registry). preLogin answers the masked number of this phone through the operators' gateway
 * stand-in (operators.Gateway); getToken then answers the token of that pre-login. Answers come on
 * a thread of their own, as the SDK's do.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

import operators.Gateway;

public class PhoneAuth {
    public static final int SUCCESS = 103000;
    private static final PhoneAuth instance = new PhoneAuth();
    private JSONObject lastPreLogin;

    public static PhoneAuth getInstance(Context context) {
        return instance;
    }

    public void preLogin(final String appId, final String appKey, final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = Gateway.preLogin(1, appId, appKey);
                try {
                    if (answer.has("error")) {
                        listener.onGetTokenComplete(200023, new JSONObject().put("resultCode", "200023").put("desc", answer.getString("error")));
                    } else {
                        lastPreLogin = answer;
                        listener.onGetTokenComplete(SUCCESS, new JSONObject().put("resultCode", String.valueOf(SUCCESS))
                                .put("securityphone", answer.getString("number")));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }

    public void getToken(final String appId, final String appKey, final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject preLogin = lastPreLogin;
                    if (preLogin == null || preLogin.getLong("expires") < System.currentTimeMillis()) {
                        listener.onGetTokenComplete(200020, new JSONObject().put("resultCode", "200020").put("desc", "请先预取号"));
                    } else {
                        lastPreLogin = null;
                        listener.onGetTokenComplete(SUCCESS, new JSONObject().put("resultCode", String.valueOf(SUCCESS))
                                .put("token", preLogin.getString("accessCode")));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }).start();
    }
}
