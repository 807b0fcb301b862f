/*
 * Loads a platform ID provider class by name and calls its getOAID(Context) reflectively. The
 * result is cached in a static field shared by all instances. loadProvider must succeed before
 * getOaid, because getOaid uses providerClass; a failure there is caught and gives null.
 */
package com.getui.gs.ias.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 反射OAID方式获取
 */
public class ReflectOaidProvider implements OaidProvider {

    private Class providerClass = null;
    /**
     * While this is null or empty, every getOaid call makes a fresh reflective call.
     */
    private static String oaid = null;

    @Override
    @SuppressLint("PrivateApi")
    public boolean loadProvider(Context context) {
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public String getOaid(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            try {
                Object instance = providerClass.newInstance();
                Method getOAID = providerClass.getMethod("getOAID", Context.class);
                oaid = (String) getOAID.invoke(instance, context);
            } catch (Throwable e) {
                // Storing null means the next call retries.
                oaid = null;
            }
        }
        return oaid;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Always true; whether the provider actually works depends on loadProvider.
        return true;
    }
}
