/*
 * Parses a key-fetch reply into a session id, key type, key and expiry; outside callers get an
 * instance only through the static parse, since the constructor is private.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class FetchKeyResponse {

    private String sid;

    private long expire;

    private String etype;

    private String key;

    private FetchKeyResponse() {
    }

    /**
     * Requires errno 0 at the top, result 0 inside data, and a nested data object; all four fields
     * must be present there, because any missing one throws and the method logs it and returns
     * null.
     */
    public static FetchKeyResponse parse(byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            if (json.has("errno") && json.getInt("errno") == 0 && json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("result") && data.getInt("result") == 0 && data.has("data")) {
                    JSONObject inner = data.getJSONObject("data");
                    FetchKeyResponse r = new FetchKeyResponse();
                    r.setEtype(inner.getString("etype"));
                    // The server's expire is treated as a duration and added to the current
                    // wall-clock time, so the stored value is an absolute time: 60000 received at
                    // 1000000 gives 1060000.
                    r.setExpire(Long.valueOf(inner.getLong("expire")) + System.currentTimeMillis());
                    r.setKey(inner.getString("key"));
                    r.setSid(inner.getString("sid"));
                    return r;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public long getExpire() {
        return expire;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getEtype() {
        return etype;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "FetchKeyResponse{" +
                "sid='" + sid + '\'' +
                ", expire=" + expire +
                ", etype='" + etype + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
