/*
 * Builds the JSON body of the sdkconfig request from the app id, SDK version, client id and
 * optional tag given to the constructor.
 */
package com.getui.gs.ias.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName SdkConfigRequest
 * @Deion sdk相关的参数
 */
public class SdkConfigRequest extends JsonPayload {

    private final String action = "sdkconfig";
    private String sdkVersion;
    private String cid;
    private String appId;
    private String tag;


    public SdkConfigRequest(String appId, String sdkVersion, String cid, String tag) {
        super();
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.tag = tag;
        this.cid = cid;
    }


    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", action);
        jsonObject.put("appid", appId);
        jsonObject.put("cid", cid);
        jsonObject.put("sdk_version", sdkVersion);
        // The tag key is left out when tag is null or empty; the other three keys are always put,
        // though JSONObject.put drops a key whose value is null.
        if (!TextUtils.isEmpty(tag)) {
            jsonObject.put("tag", tag);
        }
        return jsonObject;
    }

}
