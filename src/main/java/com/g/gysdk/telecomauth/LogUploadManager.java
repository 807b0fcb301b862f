/*
 * Sends login-related log entries through RegisterManager.postGyps and saves failed ones in
 * ConfigManager's login log table for a later retry. The log helpers build a LogEntry, most with
 * operator name, network type and SIM type from NetworkState, and pass it to uploadLog, which
 * stores the entry's JSON with a timestamp when the post fails. uploadPendingLogs first moves a
 * value saved under "exit_e_login" in the "elogin" preferences into the table, then queries all
 * rows and hands them to uploadLogs. uploadLogs sends records one at a time, starting the next
 * from the previous callback, and deletes rows that are expired or sent.
 */
package com.g.gysdk.telecomauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.database.LoginLogDao.LoginLogRecord;
import com.g.gysdk.oaid.Logger;

import java.util.List;

public class LogUploadManager {

    /**
     * 是否已上传
     */
    private static volatile boolean  uploading= false;


    /**
     * 上传本地日志
     */
    public static void uploadPendingLogs() {
        try {
            if(uploading){
                Logger.debug("\u672c\u5730\u65e5\u5fd7\u5df2\u7ecf\u4e0a\u4f20\u8fc7");
                return;
            }
            uploading = true;
            // Without an app context the preferences step is skipped, but rows already in the
            // table are still uploaded.
            if(RuntimeInfo.getAppContext() != null){
                SharedPreferences sharedPreferences =RuntimeInfo.getAppContext().getSharedPreferences("elogin", Context.MODE_PRIVATE);
                // The saved value is copied into the table so it joins this upload pass; the key
                // is removed even when its value is empty, so it is moved only once.
                if (sharedPreferences.contains("exit_e_login")) {
                    String eLogin = sharedPreferences.getString("exit_e_login", "");
                    if (!TextUtils.isEmpty(eLogin)) {
                        ConfigManager.getInstance().getLoginLogDao().insert(eLogin, System.currentTimeMillis());
                    }
                    sharedPreferences.edit().remove("exit_e_login").apply();
                }
            }

            // The queried list is handed to uploadLogs, which consumes it by removing records from
            // its head.
            List<LoginLogRecord> loginLogRecordList = ConfigManager.getInstance().getLoginLogDao().queryAll();
            if(loginLogRecordList == null || loginLogRecordList.isEmpty()){
                Logger.debug("\u672c\u5730\u6ca1\u6709\u5f85\u4e0a\u4f20\u7684\u65e5\u5fd7");
                return;
            }
            Logger.debug("\u5f00\u59cb\u4e0a\u4f20\u672c\u5730\u65e5\u5fd7");
            uploadLogs(loginLogRecordList);
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    /**
     * Success only logs. On failure the entry's JSON is saved with the current time so a later
     * uploadPendingLogs can resend it; toJson is called again there, so the saved JSON reflects
     * the entry at the time of failure.
     */
    public static void uploadLog(final LogEntry entry) {
        try {
            Logger.debug("\u51c6\u5907\u4e0a\u4f20\u65e5\u5fd7:" + entry);
            RegisterManager.getInstance().postGyps(entry.toJson(), new GyCallBack() {
                @Override
                public void onFailed(GYResponse gyResponse) {
                    Logger.log("LogUploadManager", "\u4e0a\u4f20\u65e5\u5fd7\u5931\u8d25,\u51c6\u5907\u5b58\u5165\u6570\u636e\u5e93");
                    try{
                        ConfigManager.getInstance().getLoginLogDao().insert(entry.toJson(),System.currentTimeMillis());
                    }catch (Throwable e){
                        Logger.error(e);
                    }
                }

                @Override
                public void onSuccess(GYResponse gyResponse) {
                    Logger.log("LogUploadManager", "\u4e0a\u4f20\u65e5\u5fd7\u6210\u529f");
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    /**
     * Builds an entry with empty operator and message, zero network and SIM type and success
     * false. String.valueOf turns a null code into "null". The event type is set before upload.
     */
    public static void logDetail(Object code, String extraInfo, String event) {
        try {
            //创建LogEntry对象
            LogEntry dataLogEntry = LogEntry.create(
                    "",
                    0,
                    0,
                    false,
                    String.valueOf(code),
                    "",
                    System.currentTimeMillis(),
                    extraInfo
            );
            dataLogEntry.setEventType(event);
            //上传日志
            LogUploadManager.uploadLog(dataLogEntry);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Logs the opening of the auth page as a success, with empty code and extra info.
     */
    public static void logOpenAuthPage(String message) {
        try{
            LogEntry dataLogEntry = LogEntry.createOpenAuthPage(
                    ResourceUtils.getOperatorName(NetworkState.getInstance().getNetworkType()),
                    NetworkState.getInstance().getNetworkType(),
                    NetworkState.getInstance().getSimType(),
                    true,
                    "",
                    message,
                    System.currentTimeMillis(),
                    ""
            );
            uploadLog(dataLogEntry);
        }catch (Throwable e){
            Logger.error(e);
        }
    }

    /**
     * 逐条上传本地存储的日志
     */
    public static void uploadLogs(final List<LoginLogRecord> records) {
        // Each call takes one record from the head of the list, and the next call happens only
        // after that record resolves, so one chain has at most one post in flight; an empty list
        // ends the chain.
        try{
            if(records == null || records.isEmpty()){
                Logger.debug("\u5f53\u524d\u961f\u5217\u6ca1\u6709\u5269\u4f59\u65e5\u5fd7\uff0c\u4efb\u52a1\u7ed3\u675f");
                return;
            }
            Logger.debug("\u5f53\u524d\u8fd8\u5269:" + records.size() + "\u65e5\u5fd7\u5f85\u4e0a\u4f20");
            final LoginLogRecord logRecord = records.remove(0);
            // Expired records are deleted without being sent, and the chain continues at once on
            // the same thread.
            if(logRecord.isExpired()){
                Logger.debug("\u5f53\u524d\u65e5\u5fd7\u5df2\u7ecf\u8fc7\u671f,\u76f4\u63a5\u5220\u9664");
                deleteLog(logRecord);
                uploadLogs(records);
            }else {
                RegisterManager.getInstance().postGyps(logRecord.getLog(), new GyCallBack() {
                    @Override
                    public void onSuccess(GYResponse gyResponse) {
                        Logger.debug("\u65e5\u5fd7\u4e0a\u4f20\u6210\u529f\uff0c\u51c6\u5907\u5220\u9664\u672c\u5730\u8bb0\u5f55\uff0c\u7ee7\u7eed\u4e0a\u4f20\u5269\u4f59\u65e5\u5fd7");
                        deleteLog(logRecord);
                        uploadLogs(records);
                    }

                    @Override
                    public void onFailed(GYResponse gyResponse) {
                        Logger.debug("\u65e5\u5fd7\u4e0a\u4f20\u5931\u8d25\uff0c\u7ee7\u7eed\u4e0a\u4f20\u5269\u4f59\u65e5\u5fd7");
                        // A failed record stays in the table but is not put back in this list, so
                        // it waits for a later pass.
                        uploadLogs(records);
                    }
                });
            }
        }catch (Throwable e){
            Logger.error(e);
        }


    }

    /**
     * Result code is passed on as text, the same way in logELogin and logGetAccessCode, which
     * differ only in the LogEntry factory they call.
     */
    public static void logPreLogin(boolean success, Object code, String
            message, String extraInfo) {
        try{
            uploadLog(LogEntry.createPreLogin(
                    ResourceUtils.getOperatorName(NetworkState.getInstance().getNetworkType()),
                    NetworkState.getInstance().getNetworkType(),
                    NetworkState.getInstance().getSimType(),
                    success,
                    String.valueOf(code),
                    message,
                    System.currentTimeMillis(),
                    extraInfo
            ));
        }catch (Throwable e){
            Logger.error(e);
        }
    }

    /**
     * Click on login is always logged as a success with code "200" and empty extra info.
     */
    public static void logClickOnLogin(String message
                                               ) {
        try{
            uploadLog(LogEntry.createClickOnLogin(
                    ResourceUtils.getOperatorName(NetworkState.getInstance().getNetworkType()),
                    NetworkState.getInstance().getNetworkType(),
                    NetworkState.getInstance().getSimType(),
                    true,
                    "200",
                    message,
                    System.currentTimeMillis(),
                    ""
            ));
        }catch (Throwable e){
            Logger.error(e);
        }
    }

    public static void logELogin(boolean success, Object code, String
            message, String extraInfo) {
        try{
            uploadLog(LogEntry.createELogin(
                    ResourceUtils.getOperatorName(NetworkState.getInstance().getNetworkType()),
                    NetworkState.getInstance().getNetworkType(),
                    NetworkState.getInstance().getSimType(),
                    success,
                    String.valueOf(code),
                    message,
                    System.currentTimeMillis(),
                    extraInfo
            ));
        }catch (Throwable e){
            Logger.error(e);
        }
    }

    public static void logGetAccessCode(boolean success, Object code, String
            message, String extraInfo) {
        try{
            uploadLog(LogEntry.createGetAccessCode(
                    ResourceUtils.getOperatorName(NetworkState.getInstance().getNetworkType()),
                    NetworkState.getInstance().getNetworkType(),
                    NetworkState.getInstance().getSimType(),
                    success,
                    String.valueOf(code),
                    message,
                    System.currentTimeMillis(),
                    extraInfo
            ));
        }catch (Throwable e){
            Logger.error(e);
        }
    }

    /**
     * Delete failures are logged and swallowed so the upload chain keeps going.
     */
    private static void deleteLog(LoginLogRecord logRecord) {
        try{
            ConfigManager.getInstance().getLoginLogDao().deleteById(logRecord.getId());
        }catch (Throwable e){
            Logger.error(e);
        }
    }
}
