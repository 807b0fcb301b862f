package com.g.gysdk.did.request;

import android.content.Context;
import android.os.Build;

import com.g.gysdk.app.cache.DeviceInfo;

public class RequestInfoFactory {

    public static RequestInfo createRequestInfo(Context context) {
        RequestInfo info = new RequestInfo();
        info.setBuildInfo(Build.BRAND + "|" + Build.MODEL + "|" + Build.FINGERPRINT);
        info.setStoredDeviceId(DeviceInfo.getDeviceIdLevel0(context));
        info.setStoredAndroidId(DeviceInfo.getAndroidId(context));
        info.setImsi(DeviceInfo.getSubscriberIdForSlot(0, context), DeviceInfo.getSubscriberIdForSlot(1, context));
        return info;
    }

    public static CacheStore createCacheStore(Context context) {
        return new CacheStore(context);
    }
}
