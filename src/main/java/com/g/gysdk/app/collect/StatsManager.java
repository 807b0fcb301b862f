package com.g.gysdk.app.collect;

import android.content.Context;

import com.g.gysdk.GyCallBack;
import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.net.task.TaskExecutor;
import com.g.gysdk.oaid.Logger;

import org.json.JSONObject;

/**
 * 不采集传感器时, 为注册请求采集设备的网络与 SIM 信息
 */
public class StatsManager {
    private static final StatsManager instance = new StatsManager();

    public static StatsManager getInstance() {
        return instance;
    }

    public void start(final Context context, final GyCallBack callBack) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject stats = new JSONObject();
                    stats.put("network", DeviceInfo.getActiveNetworkType(context));
                    stats.put("ip", DeviceInfo.getLocalIpAddress());
                    stats.put("simCount", DeviceInfo.getSimSlotCount(context));
                    stats.put("airplane", DeviceInfo.isAirplaneModeOn(context));
                    RuntimeInfo.getRequestInfo().setExtraObject(stats);
                    if (callBack != null) {
                        callBack.onSuccess(null);
                    }
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        });
    }
}
