package com.getui.gs.ias.request;

/**
 * @ClassName RequestBuilder
 * @Deion 数据类的创建
 */
public class RequestBuilder {
    String action;
    String appId;

    String sdkVersion;
    long timestamp;

    String cid;
    String tag;

    public AppInfo build() {
        return new AppInfo(this);
    }

    public RequestBuilder setTimestamp(long createdAt) {
        this.timestamp = createdAt;
        return this;
    }

    public RequestBuilder setAction(String type) {
        this.action = type;
        return this;
    }

    public RequestBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestBuilder setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public RequestBuilder setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public RequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
