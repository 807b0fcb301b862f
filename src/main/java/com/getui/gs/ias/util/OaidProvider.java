package com.getui.gs.ias.util;

import android.content.Context;

/**
 * OAID 的一种取法
 */
public interface OaidProvider {

    boolean loadProvider(Context context);

    String getOaid(Context context);

    boolean isAvailable(Context context);
}
