package com.g.gysdk.did.request;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * did 的本地缓存 (SharedPreferences "gy_did")
 */
public class CacheStore {
    private final SharedPreferences preferences;

    public CacheStore(Context context) {
        preferences = context.getSharedPreferences("gy_did", Context.MODE_PRIVATE);
    }

    public String read(String key) {
        return preferences.getString(key, "");
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
