package com.g.gysdk.oaid;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据库与缓存的加解密: AES, 密钥为 key 的 MD5. 同一明文总得到同一密文, 加密后的 key 可用于查询条件
 */
public class Crypto {

    public static String encrypt(String value, String key) {
        if (value == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(value.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    public static String decrypt(String enc, String key) {
        if (enc == null || enc.isEmpty()) {
            return enc;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(enc, Base64.NO_WRAP)), "UTF-8");
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
