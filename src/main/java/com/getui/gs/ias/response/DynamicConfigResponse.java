/*
 * Decodes a configuration reply into a result string, a tag and a map of config key/value strings,
 * all filled in the constructor.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DynamicConfigResponse {
    /**
     * 响应状态码
     */
    private String result;
    /**
     * 标记tag
     */
    private String tag;

    /**
     * key:value型，key:属性名称，value属性值
     */
    private Map configs;

    /**
     * Each field is set only if its key is present, so absent keys leave null; parse errors are
     * logged rather than thrown.
     */
    public DynamicConfigResponse(byte[] response) {
        try {
            JSONObject o = new JSONObject(new String(response));
            if (o.has("result"))
                result = o.getString("result");
            if (o.has("tag"))
                tag = o.getString("tag");
            if (o.has("config")) {
                // The map is assigned before the loop, so a failure on a later key keeps the
                // entries already copied; with no "config" key getConfigs returns null, while an
                // empty object gives an empty map.
                configs = new HashMap();
                JSONObject configObj = o.getJSONObject("config");
                Iterator ite = configObj.keys();

                while (ite.hasNext()) {
                    String currKey = (String) ite.next();
                    configs.put(currKey, configObj.getString(currKey));
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }

    public Map getConfigs() {
        return configs;
    }

    @Override
    public String toString() {
        return "DynamicConfigResponse{" +
                "result='" + result + '\'' +
                ", tag='" + tag + '\'' +
                ", configs=" + configs +
                '}';
    }
}
