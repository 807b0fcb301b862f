package com.g.gysdk.oaid;

import java.lang.reflect.Field;

/**
 * 读取 AIDL 生成的 Stub.Proxy 的接口描述与 Stub 的 TRANSACTION_ 编号
 */
public class AidlHelper {

    public static String getInterfaceDescriptor(Object proxy) {
        try {
            return (String) proxy.getClass().getMethod("getInterfaceDescriptor").invoke(proxy);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    public static int getTransactionCode(Object proxy, String fieldName) {
        try {
            Field field = proxy.getClass().getEnclosingClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Throwable e) {
            Logger.error(e);
            return -1;
        }
    }
}
