package com.getui.gs.ias.util;

import android.util.Base64;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * md5, 32 位小写十六进制
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable t) {
            Logger.error(t);
        }
        return "";
    }

    /**
     * 还原 base64 编码的请求体 (仅用于日志)
     */
    public static byte[] decode(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Throwable t) {
            Logger.error(t);
        }
        return data;
    }
}
