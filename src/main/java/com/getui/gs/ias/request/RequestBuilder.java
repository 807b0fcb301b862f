/*
 * Gathers application and SDK identifiers through chained setters, each returning this builder,
 * then passes the builder itself to the AppInfo constructor in build().
 */
package com.getui.gs.ias.request;

/**
 * @ClassName RequestBuilder
 * @Deion 数据类的创建
 */
public class RequestBuilder {
    /**
     * Package-private so AppInfo, in the same package, can read it directly; String fields stay
     * null if never set.
     */
    String appId;
    String gicId;

    String sdkVersion;
    /**
     * Defaults to 0 when setAppVersionCode is not called.
     */
    long appVersionCode;

    String appVersionName;
    String appKey;

    /**
     * Each call constructs a new AppInfo from the current field values.
     */
    public AppInfo build() {
        return new AppInfo(this);
    }

    public RequestBuilder setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
        return this;
    }

    public RequestBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestBuilder setGicId(String gicId) {
        this.gicId = gicId;
        return this;
    }

    public RequestBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public RequestBuilder setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        return this;
    }

    public RequestBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
