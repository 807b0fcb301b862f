package com.g.gysdk.oaid;

import android.text.TextUtils;
import android.util.Base64;

public class DataEncoder {

    public static String encode(String data) {
        return Base64.encodeToString(String.valueOf(data).getBytes(), Base64.NO_WRAP);
    }

    public static boolean isAllNotEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
