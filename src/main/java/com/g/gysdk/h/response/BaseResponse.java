/*
 * Parses errno, errmsg and data from a JSON string into a mutable holder.
 */
package com.g.gysdk.h.response;

import android.text.TextUtils;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 基础返回
 */
public class BaseResponse {

    private String data;
    private String errmsg;
    private int errno;

    /**
     * Never returns null. Null or empty input yields a fresh object with data and errmsg null and
     * errno 0, while "{}" yields empty strings and errno -1.
     */
    public static BaseResponse parse(String json){
        BaseResponse response = new BaseResponse();
        if (TextUtils.isEmpty(json)){
            return response;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String errmsg = jsonObject.optString("errmsg", "");
            String data = jsonObject.optString("data", "");
            int errno = jsonObject.optInt("errno", -1);
            response.setData(data);
            response.setErrno(errno);
            response.setErrmsg(errmsg);
        }catch (Exception e){
            // Only the JSONObject constructor can throw here, because the opt methods do not, so
            // on malformed input the setters are skipped and the defaults stay.
            Logger.error(e.getMessage());
        }
        return response;
    }

    public String getData() {
        return data;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

}
