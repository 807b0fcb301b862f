package com.g.gysdk.a;

import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

public class FeedbackInfo {
        private String action;
        private String actionId;
        private String ext;
        private String timestamp;
        private String appId;

        public static FeedbackInfo createFeedback(String actionId, String appId, String ext) {
            return createWithAction("feedback", actionId, appId, ext);
        }

        public static FeedbackInfo createWithAction(String action, String actionId, String appId, String ext) {
            FeedbackInfo feedbackBean = new FeedbackInfo();
            feedbackBean.setAction(action);
            feedbackBean.setActionId(actionId);
            feedbackBean.setAppId(appId);
            feedbackBean.setExt(ext);
            feedbackBean.setTimestamp(String.valueOf(System.currentTimeMillis()));
            return feedbackBean;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("action", action);
                json.put("actionId", actionId);
                json.put("ext", ext);
                json.put("ts", timestamp);
                json.put("appid", appId);
            }catch (Exception e){
                Logger.logError(e.toString());
            }

            return json;
        }

        public void setActionId(String actionId) {
            this.actionId = actionId;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }
