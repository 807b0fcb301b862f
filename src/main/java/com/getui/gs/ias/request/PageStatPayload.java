/*
 * Builds the JSON body of a page statistics upload. It always contains type "pt" set to 0, adds
 * app identity fields when AppInfo is present, and adds a "data" array with one object per page
 * event. Any failure yields null, which toString turns into an empty string.
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.db.entry.PageEvent;
import com.getui.gs.ias.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageStatPayload extends JsonPayload {
    /**
     * Always 0 and written as "pt", marking the body as a page statistics payload.
     */
    private final int payloadType = 0;

    private AppInfo appInfo;
    private List<PageEvent> pages;
    private Map<String, String> extras;


    public PageStatPayload(AppInfo appInfo, List<PageEvent> pages, Map<String, String> extras) {
        this.appInfo = appInfo;
        this.pages = pages;
        this.extras = extras;
    }

    @Override
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pt", payloadType);
            // When appInfo is set, extras must not be null and SdkState.appContext must already be
            // set. Otherwise the exception is caught, and toJson returns null.
            if (appInfo != null) {
                json.put("pt",payloadType);
                json.put("appid", this.appInfo.getAppId());
                json.put("gicid", this.appInfo.getGicId());
                json.put("sdkV", this.appInfo.getSdkVersion());
                json.put("appVC", this.appInfo.getAppVersionCode());
                // The version name and channel come from the "v" and "q" entries of extras, and a
                // missing entry leaves the key out.
                json.put("appVN", this.extras.get("v"));
                json.put("channel", this.extras.get("q"));
                json.put("pkgName", SdkState.appContext.getPackageName());
            }

            // A null list leaves out "data" entirely, while an empty list writes an empty array.
            if (pages != null) {
                JSONArray data = new JSONArray();
                for (PageEvent pe : pages) {
                    JSONObject item = new JSONObject();
                    item.put("enterTime", pe.getEnterTime());
                    item.put("exitTime", pe.getExitTime());
                    item.put("page", pe.getPageName());
                    item.put("from", pe.getFromPage());
                    item.put("title", pe.getTitle());
                    item.put("wvTitle", pe.getWebViewTitle());
                    item.put("isExit", pe.getExitFlag());
                    data.put(item);
                }
                json.put("data", data);
            }
        } catch (Throwable t) {
            Logger.error(t);
            // A failure partway through gives null, never a half-filled object.
            return null;
        }
        return json;
    }
}
