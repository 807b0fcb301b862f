package com.g.gysdk.did.cache;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * MD5, 32 位小写十六进制
     */
    public static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
