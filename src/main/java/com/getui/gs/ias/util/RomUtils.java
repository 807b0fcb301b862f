package com.getui.gs.ias.util;

import android.os.Build;

public class RomUtils {

    /**
     * 4.4 之前 TYPE_TOAST 悬浮窗收不到触摸事件, 只能用 TYPE_PHONE
     */
    public static boolean isLegacyRom() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
