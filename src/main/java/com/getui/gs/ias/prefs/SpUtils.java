/*
 * Keeps values in the private SharedPreferences file "ias_sp", storing strings RC4-encrypted with
 * a fixed key and then Base64-encoded. getEncryptedString undoes putEncryptedString's encoding.
 * Each method catches any Throwable and logs it, so a failed read yields the default and a failed
 * write stores nothing.
 */
package com.getui.gs.ias.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.Rc4Cipher;

public class SpUtils {

    /**
     * Returns 0 both when the key is absent and when reading fails.
     */
    public static long getLong(Context context, String key) {
        long r = 0;
        SharedPreferences sp;
        try {
            sp = context.getSharedPreferences("ias_sp", Context.MODE_PRIVATE);
            r = sp.getLong(key, 0);
        } catch (Throwable t) {
            Logger.error(t);
        }
        return r;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp;
        SharedPreferences.Editor editor = null;
        try {
            sp = context.getSharedPreferences("ias_sp", Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putLong(key, value);
            // commit writes synchronously, so the value is saved before the method returns.
            editor.commit();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }


    public static void putEncryptedString(Context context, String key, String value)
    {
        SharedPreferences sp;
        SharedPreferences.Editor editor = null;
        try
        {
            // A null or empty value is not written, so any earlier stored value remains.
            if (TextUtils.isEmpty(value))
            {
                return;
            }
            String s = new String(Base64.encode(Rc4Cipher.rc4(value.getBytes("utf-8"), "CIPHER_KEY_PLACEHOLDER"), Base64.DEFAULT), "utf-8");
            sp = context.getSharedPreferences("ias_sp", Context.MODE_PRIVATE);
            editor = sp.edit();
            editor.putString(key, s);
            editor.commit();
        }
        catch (Throwable t)
        {
            Logger.error(t);
        }
    }

    public static String getEncryptedString(Context context, String key, String defValue)
    {
        String r = defValue;
        SharedPreferences sp;
        try
        {
            sp = context.getSharedPreferences("ias_sp", Context.MODE_PRIVATE);
            String s = sp.getString(key, defValue);
            // A stored value equal to defValue is returned without decryption; with a null
            // defValue and a missing key, the call throws, and null is returned.
            if (!s.equals(defValue))
            {
                // RC4 is symmetric, so applying it with the same key after Base64 decoding
                // restores the original UTF-8 text.
                r = new String(Rc4Cipher.rc4(Base64.decode(s.getBytes("utf-8"), Base64.DEFAULT), "CIPHER_KEY_PLACEHOLDER"), "utf-8");
            }
        }
        catch (Throwable t)
        {
            Logger.error(t);
        }
        return r;
    }


}
