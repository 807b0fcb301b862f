package com.getui.gs.ias.request;

public class AppInfo {

    public AppInfo(RequestBuilder builder) {

        this.appId = builder.action;
        this.gicId = builder.appId;
        this.sdkVersion = builder.sdkVersion;
        this.appVersionCode = builder.timestamp;
        this.appVersionName = builder.cid;
        this.appKey = builder.tag;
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
