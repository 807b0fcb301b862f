/*
 * Turns a raw token reply into an object holding the access token, which is read from the nested
 * data.data object.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class AccessTokenResponse {

    private String accessToken;


    private AccessTokenResponse() {
    }

    /**
     * Returns null unless errno is 0, the nested result is 0 and both data levels are present;
     * malformed JSON or a missing accessToken is logged and also yields null, so callers must
     * null-check.
     */
    public static AccessTokenResponse parse(byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            if (json.has("errno") && json.getInt("errno") == 0 && json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("result") && data.getInt("result") == 0 && data.has("data")) {
                    JSONObject inner = data.getJSONObject("data");
                    AccessTokenResponse r = new AccessTokenResponse();
                    r.setAccessToken(inner.getString("accessToken"));
                    return r;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
