/*
 * Parses an event-upload reply into the outer error code and message, plus an inner status block
 * taken from the data object.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class PageEventUploadResponse extends OuterCommonResponse {

    private InnerCommonResponse data;

    /**
     * Parse errors are logged, not thrown, leaving the fields as far as they were read.
     */
    public PageEventUploadResponse(String respStr) {
        try {
            JSONObject o = new JSONObject(respStr);
            if (o.has("errno"))
                errno = o.getInt("errno");
            if (o.has("errmsg"))
                errmsg = o.getString("errmsg");
            // A nonzero outer errno stops parsing, so getData returns null both on errors and when
            // data is absent.
            if (errno != 0) {
                return;
            }

            if (o.has("data")) {
                data = new InnerCommonResponse();
                JSONObject dataO = o.getJSONObject("data");
                if (dataO.has("errno"))
                    data.setErrno(dataO.getInt("errno"));
                if (dataO.has("errmsg"))
                    data.setErrmsg(dataO.getString("errmsg"));
                if (dataO.has("cost"))
                    data.setCost(dataO.getString("cost"));
                if (dataO.has("result"))
                    data.setResult(dataO.getInt("result"));
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public InnerCommonResponse getData() {
        return data;
    }

    /**
     * Prints only the inner block; the outer errno and errmsg are left out.
     */
    @Override
    public String toString() {
        return "PageEventUploadResponse{" +
                "data=" + data +
                '}';
    }
}
