package com.g.gysdk.config;

import com.g.gysdk.GYManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 首次运行时写入配置表的默认值
 */
public class DefaultValues {

    public static Map<String, String> getDefaults() {
        Map<String, String> defaults = new HashMap<>();
        defaults.put("version", GYManager.getInstance().getVersion());
        // 注册间隔 (秒)
        defaults.put("sdk.gy.register.interval", "86400");
        // 一键登录配置的有效期 (秒)
        defaults.put("sdk.gy.elogin.key.interval", "86400");
        // 每日验证次数上限
        defaults.put("sdk.gy.verify.max", "100");
        // 两次验证请求的最小间隔 (秒)
        defaults.put("sdk.gy.verify.interval", "3");
        defaults.put("sdk.gy.sensor.enable", "false");
        defaults.put("sdk.gy.sensor.allow", "false");
        defaults.put("sdk.gy.applist.enable", "false");
        return defaults;
    }
}
