package com.g.gysdk.h.callback;

import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.h.response.ResponseParser;
import com.g.gysdk.http.ResponseCallBack;
import com.g.gysdk.oaid.Logger;

/**
 * 上传缓存的反馈日志, 成功后清空日志表
 */
public class LogUploadCallBack extends ResponseCallBack {

    @Override
    public void onException(Exception e) {
        Logger.error(e);
    }

    @Override
    public void onResponse(String response) {
        if (ResponseParser.parse(response).getResult() == 20000) {
            ConfigManager.getInstance().getLogDao().clear();
        } else {
            Logger.warn("log upload failed: " + response);
        }
    }
}
