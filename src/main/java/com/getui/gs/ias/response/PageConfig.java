/*
 * Parses a list of page configuration entries, each mapping a page id and an optional view id to
 * an alias, and serves them as ComponentConfig values.
 */
package com.getui.gs.ias.response;

import android.text.TextUtils;

import com.getui.gs.ias.bean.config.ComponentConfig;
import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageConfig implements ComponentConfig {

    /**
     * 页面ID
     */
    private String pageId;
    /**
     * 控件ID
     */
    private String viewId;
    /**
     * 别名
     */
    private String alias;

    private PageConfig() {
    }

    /**
     * Returns a list of PageConfig, an empty list for an empty array, or null when either status
     * code is not 0 or anything fails; a missing pageId or alias, or an element that is not an
     * object, aborts the whole list rather than skipping that entry.
     */
    public static List parse(byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            if (json.has("errno") && json.getInt("errno") == 0 && json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("result") && data.getInt("result") == 0 && data.has("data")) {
                    List result = new ArrayList();
                    JSONArray ja = data.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        PageConfig pc = new PageConfig();

                        pc.setPageId(jo.getString("pageId"));
                        // Only viewId is optional: its absence is caught here, so the entry is
                        // still kept with viewId null.
                        try {
                            if (!TextUtils.isEmpty(jo.getString("viewId"))) {
                                pc.setViewId(jo.getString("viewId"));
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        pc.setAlias(jo.getString("alias"));
                        result.add(pc);
                    }
                    return result;
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getViewId() {
        // Maps a null or empty view id to "", so callers never get null here.
        if (TextUtils.isEmpty(viewId)) {
            return "";
        }

        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
