package com.getui.gs.ias.util;

import android.content.Context;

/**
 * 取 OAID: 系统提供 (com.android.id.impl.IdProviderImpl) 时经反射取得, 否则为空
 */
public class OaidHelper {
    private static final OaidHelper instance = new OaidHelper();
    private final OaidProvider provider = new ReflectOaidProvider();

    public static OaidHelper getInstance() {
        return instance;
    }

    public String getOaid(Context context) {
        try {
            if (provider.loadProvider(context) && provider.isAvailable(context)) {
                return provider.getOaid(context);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return "";
    }
}
