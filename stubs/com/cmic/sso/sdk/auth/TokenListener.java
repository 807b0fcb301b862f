/*
 * Stand-in for the China Mobile one-click-login SDK (a sign-in service, not served by any
 * registry): the listener its answers reach; the answer holds "resultCode" and, on success,
 * "token" or "securityphone".
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int code, JSONObject result);
}
