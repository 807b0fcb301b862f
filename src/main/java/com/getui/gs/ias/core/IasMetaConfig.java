package com.getui.gs.ias.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.getui.gs.ias.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IasMetaConfig {
    private static IasMetaConfig instance;

    private IasMetaConfig() {
    }

    public static IasMetaConfig getInstance() {
        if (instance == null) {
            synchronized (IasMetaConfig.class) {
                if (instance == null) {
                    instance = new IasMetaConfig();
                }
            }
        }
        return instance;
    }

    public void loadMetaData(Context context) {
        try {
            // 读取 meta-data 内容
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // contentserver
                Map<String, List<String>> urlMap = new HashMap<>();
                String cs = appInfo.metaData.getString("IAS_C");
                if (!TextUtils.isEmpty(cs)) {
                    urlMap.put("gs.cs", Arrays.asList(cs.split(",")));
                }
                // gs.as
                String asUrl = appInfo.metaData.getString("IAS_API_DOMAIN");
                if (!TextUtils.isEmpty(asUrl)) {
                    urlMap.put("gs.as", Arrays.asList(asUrl.split(",")));
                }
                // gs.as https
                String asHttpsUrl = appInfo.metaData.getString("IAS_API_DOMAIN_HTTPS");
                if (!TextUtils.isEmpty(asHttpsUrl)) {
                    urlMap.put("gs.as.https", Arrays.asList(asHttpsUrl.split(",")));
                }
                ServerManager.addBuildInServerMap(urlMap);
                // log mode
                SdkState.logEnabled = appInfo.metaData.getBoolean("IAS_LOG");
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

}
