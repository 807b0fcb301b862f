package com.g.gysdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.g.gysdk.config.DefaultValues;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.database.RunTimeDao;
import com.g.gysdk.did.cache.HashUtils;
import com.g.gysdk.did.request.RequestInfo;
import com.g.gysdk.did.request.RequestInfoFactory;
import com.g.gysdk.oaid.DateUtils;

import java.util.UUID;

/**
 * SDK 运行时的状态; 需要长久保存的放在配置表 (ConfigManager) 中
 */
public class RuntimeInfo {
    // SDK 启动时间
    public static long runtime;
    private static Context appContext;
    private static String appId;
    private static String clientId;
    private static String pn;
    private static String verifyType;
    private static String verifyCid;
    private static String smsTemplate;
    private static String phoneKey;
    private static RequestInfo requestInfo;

    public static void init(Context context, String gyAppId) {
        appContext = context.getApplicationContext();
        appId = gyAppId;
        runtime = System.currentTimeMillis();
    }

    private static RunTimeDao dao() {
        return ConfigManager.getInstance().getDao();
    }

    private static long getLong(String key) {
        return Long.parseLong(dao().getString(key, "0"));
    }

    private static String config(String key) {
        return dao().getString(key, DefaultValues.getDefaults().get(key));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getDbEncKey() {
        return appContext == null ? "" : HashUtils.digest((appContext.getPackageName() + "/gy.db").getBytes());
    }

    public static String getGyUid() {
        return dao().getString("sdk.gy.gyuid", "");
    }

    public static void saveGyUid(String gyUid) {
        dao().putString("sdk.gy.gyuid", gyUid);
    }

    public static void clearGyUid() {
        dao().remove("sdk.gy.gyuid");
    }

    public static String getCid() {
        return dao().getString("sdk.gy.cid", "");
    }

    public static void saveCid(String cid) {
        dao().putString("sdk.gy.cid", cid);
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    /**
     * 本次安装的密钥, 首次使用时生成
     */
    public static String getSecret() {
        String secret = dao().getString("sdk.gy.secret", "");
        if (TextUtils.isEmpty(secret)) {
            secret = UUID.randomUUID().toString().replace("-", "");
            dao().putString("sdk.gy.secret", secret);
        }
        return secret;
    }

    public static String getOrCreateRegisterId() {
        String registerId = dao().getString("sdk.gy.registerid", "");
        if (TextUtils.isEmpty(registerId)) {
            registerId = UUID.randomUUID().toString();
            dao().putString("sdk.gy.registerid", registerId);
        }
        return registerId;
    }

    public static synchronized RequestInfo getRequestInfo() {
        if (requestInfo == null) {
            requestInfo = RequestInfoFactory.createRequestInfo(appContext);
        }
        return requestInfo;
    }

    public static String getPn() {
        return pn;
    }

    public static void setPn(String value) {
        pn = value;
    }

    public static void setVerifyType(String type) {
        verifyType = type;
    }

    public static void setVerifyCid(String cid) {
        verifyCid = cid;
    }

    public static String getSmsTemplateKey() {
        return smsTemplate;
    }

    public static void setSmsTemplate(String template) {
        smsTemplate = template;
    }

    public static void setPhoneKey(String key) {
        phoneKey = key;
    }

    public static boolean isSensorEnabled() {
        return Boolean.parseBoolean(config("sdk.gy.sensor.enable"));
    }

    public static boolean isSensorAllowed() {
        return Boolean.parseBoolean(config("sdk.gy.sensor.allow"));
    }

    public static boolean isReadAppList() {
        return Boolean.parseBoolean(config("sdk.gy.applist.enable"));
    }

    /**
     * 是否已经注册成功过
     */
    public static boolean isElogInFlagSet() {
        return Boolean.parseBoolean(dao().getString("sdk.gy.elogin.flag", "false"));
    }

    public static void setElogInFlagValue(boolean value) {
        dao().putString("sdk.gy.elogin.flag", String.valueOf(value));
    }

    public static long getElogKeyLastTime() {
        return getLong("sdk.gy.elogin.key.time");
    }

    public static void setElogKeyLastTime(long time) {
        dao().putLong("sdk.gy.elogin.key.time", time);
    }

    public static boolean isElogKeyExpired() {
        return Math.abs(System.currentTimeMillis() - getElogKeyLastTime()) > Long.parseLong(config("sdk.gy.elogin.key.interval")) * 1000L;
    }

    public static long getLastRegisterTime() {
        return getLong("sdk.gy.register.time");
    }

    public static void setLastRegisterTime(long time) {
        dao().putLong("sdk.gy.register.time", time);
    }

    /**
     * 注册间隔, 秒
     */
    public static long getRegisterInterval() {
        return Long.parseLong(config("sdk.gy.register.interval"));
    }

    public static long getVerifySmsLastRequestTime() {
        return getLong("sdk.gy.verify.sms.time");
    }

    public static void setVerifySmsLastRequestTime(long time) {
        dao().putLong("sdk.gy.verify.sms.time", time);
    }

    public static long getVerifyBiLastRequestTime() {
        return getLong("sdk.gy.verify.bi.time");
    }

    public static void setVerifyBiLastRequestTime(long time) {
        dao().putLong("sdk.gy.verify.bi.time", time);
    }

    /**
     * 两次验证请求的最小间隔, 秒
     */
    public static long getVerifyBiIntervalMin() {
        return Long.parseLong(config("sdk.gy.verify.interval"));
    }

    /**
     * 今天的验证次数是否还没有到上限
     */
    public static boolean isAllowVerifyRequest() {
        return todayVerifyCount() < Integer.parseInt(config("sdk.gy.verify.max"));
    }

    public static void incrementVerifyRequestCount() {
        int count = todayVerifyCount() + 1;
        dao().putString("sdk.gy.verify.date", DateUtils.today());
        dao().putInt("sdk.gy.verify.count", count);
    }

    private static int todayVerifyCount() {
        if (!DateUtils.today().equals(dao().getString("sdk.gy.verify.date", ""))) {
            return 0;
        }
        return dao().getInt("sdk.gy.verify.count", 0);
    }
}
