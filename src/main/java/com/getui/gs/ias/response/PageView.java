/*
 * Parses a reply listing page/view id pairs, keeping only entries where both ids are non-empty.
 */
package com.getui.gs.ias.response;

import android.text.TextUtils;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageView {

    private String pageId;

    private String viewId;

    private PageView() {
    }

    /**
     * Returns null when errno or result is not 0, or when data has no "data" array, since
     * getJSONArray throws and the error is logged; an element that is not an object also discards
     * the whole list.
     */
    public static List parse(byte[] response) {
        try {
            JSONObject json = new JSONObject(new String(response));
            if (json.has("errno") && json.getInt("errno") == 0 && json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("result") && data.getInt("result") == 0) {
                    List result = new ArrayList();
                    JSONArray ja = data.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = (JSONObject) ja.get(i);
                        PageView pv = new PageView();

                        // Each id starts as "", and a missing key is logged and left at "", so the
                        // check below drops that entry instead of failing the list.
                        String viewId = "";
                        try {
                            viewId = jo.getString("viewId");
                            pv.setViewId(viewId);
                        } catch (Exception e) {
                            Logger.log(e);
                        }

                        String pageId = "";
                        try {
                            pageId = jo.getString("pageId");
                            pv.setPageId(pageId);
                        } catch (Exception e) {
                            Logger.log(e);
                        }

                        // Example: an entry with pageId "a" and no viewId is skipped, while one
                        // with both ids set is added.
                        if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(viewId))
                            result.add(pv);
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
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
}
