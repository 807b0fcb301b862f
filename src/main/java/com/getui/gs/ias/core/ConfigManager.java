package com.getui.gs.ias.core;

import com.getui.gs.ias.db.entry.PageEvent;
import com.getui.gs.ias.db.table.PageEventDao;
import com.getui.gs.ias.net.http.EncryptedHttpClient;
import com.getui.gs.ias.request.AppInfo;
import com.getui.gs.ias.request.PageStatPayload;
import com.getui.gs.ias.response.PageEventUploadResponse;
import com.getui.gs.ias.util.Logger;

import java.util.HashMap;
import java.util.List;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * 上报页面停留记录 (表 p), 每批至多 maxPageCount 条, 成功后删除
     */
    public synchronized void upload(AppInfo appInfo) {
        try {
            HashMap<String, String> channelAndVersion = PageEventDao.getInstance().getLastChannelAndVersion();
            if (channelAndVersion.isEmpty()) {
                return;
            }
            List<PageEvent> pages = PageEventDao.getInstance().queryPages(SdkState.maxPageCount, channelAndVersion);
            if (pages == null || pages.isEmpty()) {
                return;
            }
            byte[] responseData = EncryptedHttpClient.newInstance().post("%s/geshu/sdkStatistics/ubi", "gs.as",
                    new PageStatPayload(appInfo, pages, channelAndVersion).toString());
            if (responseData == null) {
                return;
            }
            PageEventUploadResponse response = new PageEventUploadResponse(new String(responseData));
            if (response.getErrno() == 0 && response.getData() != null && response.getData().getResult() == 0) {
                PageEventDao.getInstance().deleteBatch(pages);
                Logger.debug("upload page events success, count " + pages.size());
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
