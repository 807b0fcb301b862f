package com.g.gysdk.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.g.gysdk.CloudVerifyHolder;

/**
 * 验证过程的缓存: 进行中的云验证回调, 以及保存在本地的验证 token
 */
public class TokenCache {
    private static volatile TokenCache instance;
    private static CloudVerifyHolder holder;
    private final SharedPreferences preferences;

    private TokenCache(Context context) {
        preferences = context.getSharedPreferences("gy_token", Context.MODE_PRIVATE);
    }

    public static TokenCache getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenCache.class) {
                if (instance == null) {
                    instance = new TokenCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public static void save(CloudVerifyHolder verifyHolder) {
        holder = verifyHolder;
    }

    public static void clear() {
        holder = null;
    }
}
