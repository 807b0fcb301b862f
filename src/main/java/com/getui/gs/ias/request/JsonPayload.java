/*
 * Base class for JSON request bodies. toString serializes toJson and returns an empty string when
 * building or serializing throws.
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonPayload {
    protected abstract JSONObject toJson() throws JSONException;

    @Override
    public String toString() {
        try {
            // If toJson returns null, the NullPointerException is caught here as well, and "" is
            // returned.
            return toJson().toString();
        } catch (Throwable t) {
            Logger.error(t);
            return "";
        }
    }
}
