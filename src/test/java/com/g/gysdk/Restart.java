package com.g.gysdk;

import android.app.Application;

import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.database.DBHelper;
import com.g.gysdk.did.DidCache;
import com.g.gysdk.telecomauth.ELoginManager;
import com.g.gysdk.telecomauth.LogUploadManager;
import com.g.gysdk.telecomauth.PreLoginCache;
import com.g.gysdk.token.TokenCache;

import java.util.Timer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** 像进程重启那样清掉 GY 的单例 (Robolectric 在各个测试间保留类的静态状态) */
public class Restart {
    public static Application gy() {
        RegisterManager registerManager = ReflectionHelpers.getStaticField(RegisterManager.class, "instance");
        if (registerManager != null && ReflectionHelpers.getField(registerManager, "registerTimer") != null) {
            ((Timer) ReflectionHelpers.getField(registerManager, "registerTimer")).cancel();
        }
        for (Class<?> type : new Class<?>[]{DBHelper.class, ConfigManager.class, DidCache.class, RegisterManager.class,
                ELoginManager.class, TokenCache.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(RuntimeInfo.class, "requestInfo", null);
        ReflectionHelpers.setStaticField(LogUploadManager.class, "uploading", false);
        PreLoginCache.getInstance().clearCmToken();
        PreLoginCache.getInstance().clearCuToken();
        PreLoginCache.getInstance().clearCtToken();
        Application app = RuntimeEnvironment.getApplication();
        RuntimeInfo.init(app, "YOUR_GY_APP_ID");
        return app;
    }
}
