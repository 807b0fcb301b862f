package com.g.gysdk;

import android.app.Application;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.database.DBHelper;
import com.g.gysdk.did.DidCache;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 像进程重启那样清掉 GY 的单例 (Robolectric 在各个测试间保留类的静态状态) */
public class Restart {
    public static Application gy() {
        for (Class<?> type : new Class<?>[]{DBHelper.class, ConfigManager.class, DidCache.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(RuntimeInfo.class, "registerIdHolder", null);
        Application app = RuntimeEnvironment.getApplication();
        RuntimeInfo.init(app, "gy-test-app");
        return app;
    }
}
