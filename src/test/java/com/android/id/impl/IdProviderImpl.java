package com.android.id.impl;

import android.content.Context;

/** 小米系统里的 OAID 实现; 这台设备没有 OAID */
public class IdProviderImpl {
    public String getOAID(Context context) {
        return null;
    }
}
