/*
 * Builds one record for each step of a telecom authorization flow and turns it into a
 * pipe-delimited line, wrapped in a JSON object under the key "log". Each named factory calls
 * create, which first calls createDefault to fill the app, device, package, platform and
 * SDK-version fields from runtime state. create then copies in the caller's values, and the
 * factory stamps its fixed eventType. The order of values in toString defines the line format.
 */
package com.g.gysdk.telecomauth;

import com.g.gysdk.GYManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.app.cache.PackageUtils;
import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * Each field is one column of the output line; an unset String prints as "null", and an unset
 * number or boolean prints as 0 or false.
 */
public class LogEntry {
    private String appId;
    private String deviceId;
    private String packageName;
    private String platform;
    private String sdkVersion;
    private String eventType;
    private String token;
    private int networkType;
    private int simType;
    private boolean success;
    private String resultCode;
    private String resultMessage;
    private long timestamp;
    private String extraInfo;

    /**
     * The lookups run in order inside one try block, so if one throws, the error is logged and
     * every later field stays null. A partly filled entry is still returned, and platform is
     * "android" only when nothing before it threw.
     */
    public static LogEntry createDefault() {
        LogEntry entry = new LogEntry();
        try {
            entry.appId = RuntimeInfo.getAppId();
            entry.deviceId = RuntimeInfo.getGyUid();
            entry.packageName = PackageUtils.getAppName(RuntimeInfo.getAppContext());
            entry.platform = "android";
            entry.sdkVersion = GYManager.getInstance().getVersion();
        } catch (Throwable e) {
            Logger.error(e);
        }
        return entry;
    }

    /**
     * eventType is left unset here, so an entry made directly with create shows "null" in that
     * column unless setEventType is called.
     */
    public static LogEntry create(String token, int networkType, int simType,
                                  boolean success, String resultCode, String resultMessage,
                                  long timestamp, String extraInfo) {
        LogEntry entry = createDefault();
        entry.token = token;
        entry.networkType = networkType;
        entry.simType = simType;
        entry.success = success;
        // 成功时结果码固定为200
        if (success) {
            entry.resultCode = "200";
        } else {
            // On failure the caller's code is stored exactly as given, null included; for example
            // success=true with resultCode "E01" stores "200", while success=false stores "E01".
            entry.resultCode = resultCode;
        }
        entry.resultMessage = resultMessage;
        entry.timestamp = timestamp;
        entry.extraInfo = extraInfo;
        return entry;
    }
    
    /**
     * 创建预获取的LogEntry对象
     */
    public static LogEntry createPreLogin(String token, int networkType, int simType, boolean success, String resultCode, String resultMessage, long timestamp, String extraInfo) {
        LogEntry entry = create(token, networkType, simType, success, resultCode, resultMessage, timestamp, extraInfo);
        entry.eventType = "preLogin";
        return entry;
    }
    /**
     * 创建一键登录的LogEntry对象
     */
    public static LogEntry createELogin(String token, int networkType, int simType, boolean success, String resultCode, String resultMessage, long timestamp, String extraInfo) {
        LogEntry entry = create(token, networkType, simType, success, resultCode, resultMessage, timestamp, extraInfo);
        entry.eventType = "eLogin";
        return entry;
    }
    
    /**
     * 创建拉起授权页的LogEntry对象
     */
    public static LogEntry createOpenAuthPage(String token, int networkType, int simType, boolean success, String resultCode, String resultMessage, long timestamp, String extraInfo) {
        LogEntry entry = create(token, networkType, simType, success, resultCode, resultMessage, timestamp, extraInfo);
        entry.eventType = "openAuthPage";
        return entry;
    }

    /**
     * 创建用户点击登录的LogEntry对象
     */
    public static LogEntry createClickOnLogin(String token, int networkType, int simType, boolean success, String resultCode, String resultMessage, long timestamp, String extraInfo) {
        LogEntry entry = create(token, networkType, simType, success, resultCode, resultMessage, timestamp, extraInfo);
        entry.eventType = "clickOnLogin";
        return entry;
    }

    /**
     * 创建获取accessCode的LogEntry对象
     */
    public static LogEntry createGetAccessCode(String token, int networkType, int simType, boolean success, String resultCode, String resultMessage, long timestamp, String extraInfo) {
        LogEntry entry = create(token, networkType, simType, success, resultCode, resultMessage, timestamp, extraInfo);
        entry.eventType = "getAccessCode";
        return entry;
    }

    /**
     * Sets or overrides the event name, which is useful for entries built with create or for names
     * that have no factory.
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * 转换为JSON格式
     * @return JSON格式的字符串
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The whole record goes in as a single string value, not as separate keys; if put
            // throws, the error is logged and the empty object's text "{}" is returned.
            jsonObject.put("log", this.toString());
        } catch (Throwable e) {
            Logger.error(e);
        }
        return jsonObject.toString();
    }

    /**
     * 将LogEntry对象转换为字符串格式
     * @return 格式化的字符串
     */
    @Override
    public String toString() {
        // Values are joined with "|" as they are, without escaping, in this fixed order of 14
        // columns; a successful entry ends like
        // "...|true|200|<resultMessage>|<timestamp>|<extraInfo>".
        return appId + "|" +
                deviceId + "|" +
                packageName + "|" +
                platform + "|" +
                sdkVersion + "|" +
                eventType + "|" +
                token + "|" +
                networkType + "|" +
                simType + "|" +
                success + "|" +
                resultCode + "|" +
                resultMessage + "|" +
                timestamp + "|" +
                extraInfo;
    }

}
