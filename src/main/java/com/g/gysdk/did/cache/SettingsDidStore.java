package com.g.gysdk.did.cache;

import android.provider.Settings;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.Logger;

/**
 * 系统设置中的 did, 应用卸载后仍在; 没有写设置的权限时写不进去
 */
public class SettingsDidStore {
    private static final String KEY = "gy_did";

    public static String readSettingsDid() {
        try {
            return Settings.System.getString(RuntimeInfo.getAppContext().getContentResolver(), KEY);
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }

    public static void writeSettingsDid(String did) {
        try {
            Settings.System.putString(RuntimeInfo.getAppContext().getContentResolver(), KEY, did);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
