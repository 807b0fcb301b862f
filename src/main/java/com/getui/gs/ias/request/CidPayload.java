/*
 * Request payload that serializes one cid field into JSON.
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class CidPayload extends JsonPayload {

    private String cid;

    @Override
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null cid removes the key, giving {}.
            json.put("cid", this.cid);
        } catch (Throwable t) {
            Logger.error(t);
        }
        return json;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
