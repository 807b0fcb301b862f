package com.getui.gs.ias.core;

import android.app.Application;
import android.content.Context;

import com.getui.gs.ias.db.table.EventTable;
import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.db.table.StorageTable;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.prefs.SpUtils;
import com.getui.gs.ias.thread.ScheduledTaskPool;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * GS 的核心: 启动, 事件入库与上报, 会话与定时任务
 */
public class CoreController {
    private static final CoreController instance = new CoreController();

    boolean rangeUploaded;
    boolean timestampUploaded;
    String currentPageId;
    String currentViewId;
    ResultCallback resultCallback;

    public static CoreController getInstance() {
        return instance;
    }

    /**
     * 由 GsExtension 在主线程调用 (GTC 发来 gicid 之后)
     */
    public void init(Context context, String appId, String gicid) {
        try {
            SdkState.appContext = context.getApplicationContext();
            SdkState.appId = appId;
            SdkState.gtcIdValue = gicid;
            SdkState.initConfig();
            IasMetaConfig.getInstance().loadMetaData(SdkState.appContext);
            StatStore.getInstance().loadAll();
            FlagHolder.enabled = true;
            ((Application) SdkState.appContext).registerActivityLifecycleCallbacks(new PageLifecycleTracker());
            Logger.d("gs init, appid " + appId + ", gicid " + gicid);

            ScheduledTaskPool pool = ScheduledTaskPool.getInstance();
            startNewSession();
            pool.execute(new FlushCacheTask(this));
            pool.execute(new RequestConfigTask(this));
            pool.execute(new FlushPendingTask(this));
            long period = SdkState.getUploadPeriodMinutesOrDefault() * 60 * 1000L;
            pool.scheduleRepeating(new UploadEventTask(this), period, period);
            pool.scheduleRepeating(new UploadTask(this), period, period);
            pool.scheduleRepeating(new FlushPendingTask(this), period, period);
            pool.scheduleRepeating(new SaveEndTimeTask(this), 60 * 1000L, 60 * 1000L);
            pool.scheduleRepeating(new DailyResetTask(this), 0, 60 * 60 * 1000L);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    public boolean record(Event event) {
        Event valid = ContextUtils.validateEvent(event);
        return valid != null && EventTable.getInstance().insertEvent(valid, false);
    }

    /**
     * 发送一段 json, 结果交给 callback
     */
    public void sendJson(JSONObject json, ResultCallback callback) {
        resultCallback = callback;
        ScheduledTaskPool.getInstance().execute(new SendJsonTask(this, json));
    }

    /**
     * 新会话: 上报上一会话的起止 (首次启动时上报本会话开始), 记下本会话开始时间
     */
    public void startNewSession() {
        long appStopTime = SpUtils.getLong(SdkState.appContext, "ae");
        if (appStopTime > SdkState.sdkEndTimestamp) {
            SdkState.sdkEndTimestamp = appStopTime;
        }
        ScheduledTaskPool.getInstance().execute(new SaveTimestampTask(this, SdkState.sdkStartTimestamp == 0));
        StatStore.getInstance().saveSdkStartTime(System.currentTimeMillis());
    }

    public void setHookEnabled(boolean enabled) {
        SdkState.floatWindowEnabled = enabled;
    }

    public void updateSessionTime(long start, long end) {
        ScheduledTaskPool.getInstance().execute(new SaveRangeTask(this, start, end));
    }

    public void onPageEventInserted() {
        ScheduledTaskPool.getInstance().execute(new UploadTask(this));
    }

    public void reportEvents() {
        ScheduledTaskPool.getInstance().execute(new UploadEventTask(this));
    }

    /**
     * 上报表 e 中的事件, 已上报和被列入黑名单的删除, 失败的留待下次
     */
    public synchronized void uploadEvents() {
        try {
            EventTable table = EventTable.getInstance();
            HashMap params = table.getChannelVersions();
            if (params.isEmpty()) {
                return;
            }
            List<Integer> done = new ArrayList<>();
            for (Object o : table.loadEvents(params)) {
                Event event = (Event) o;
                boolean uploaded = event.getType() == 14 ? StatsUploader.getInstance().uploadProfile(event)
                        : StatsUploader.getInstance().uploadEvent(event);
                if (uploaded || SdkState.eventBlackList.contains(event.getEventId())) {
                    done.add(event.getId());
                }
            }
            if (!done.isEmpty()) {
                table.deleteByIds(done);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * 每日清零: 会话计数与缓存的黑名单
     */
    public void resetDailyCounters() {
        SdkState.sessionCount = 0;
        SdkState.eventBlackList.clear();
        SdkState.userBlackList = false;
        SdkState.lastResetTime = System.currentTimeMillis();
        Logger.d("daily counters reset");
    }

    /**
     * 没能上报的启动记录 (type 8) 存入表 t, 待 flushPending 补传
     */
    public void cacheRange(String range) {
        StorageTable.getInstance().save(8, currentPageId + "|" + currentViewId + "|" + range);
    }

    /**
     * 没能上报的会话记录 (type 11) 存入表 t
     */
    public void cacheRecord(String record) {
        StorageTable.getInstance().save(11, record);
    }
}
