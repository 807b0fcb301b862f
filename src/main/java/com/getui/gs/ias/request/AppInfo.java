/*
 * Holds an app's identity, copied from a RequestBuilder when the object is built. Payloads read
 * the ID, gicid, SDK version and version code through its getters.
 */
package com.getui.gs.ias.request;

public class AppInfo {

    /**
     * The values are copied once, so later changes to the builder's fields do not reach this
     * object.
     */
    public AppInfo(RequestBuilder builder) {

        this.appId = builder.appId;
        this.gicId = builder.gicId;
        this.sdkVersion = builder.sdkVersion;
        this.appVersionCode = builder.appVersionCode;
        this.appVersionName = builder.appVersionName;
        this.appKey = builder.appKey;
    }

    private String appId;
    private String gicId;
    private String sdkVersion;
    private long appVersionCode;
    private String appVersionName;
    private String appKey;

    public String getAppId() {
        return appId;
    }

    public String getGicId() {
        return gicId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }
}
