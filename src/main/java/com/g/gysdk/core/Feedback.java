package com.g.gysdk.core;

import com.g.gysdk.a.FeedbackInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.oaid.Logger;

import java.util.UUID;

/**
 * 行为反馈, 先存入日志表, 随 uploadCachedLogs 上报
 */
public class Feedback {

    public static void sendFeedback(String actionId) {
        try {
            FeedbackInfo info = FeedbackInfo.createFeedback(actionId, RuntimeInfo.getAppId(), "");
            ConfigManager.getInstance().getLogDao().insert(UUID.randomUUID().toString(), info.toJson().toString());
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
