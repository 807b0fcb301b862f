package com.getui.gs.ias.stub;

import android.content.Context;

import com.getui.gs.ias.core.CoreController;

/**
 * GTC 拿到 gicid 后启动 GS 的入口
 */
public class GsExtension {

    public GsExtension() {
    }

    public void onCreate(Context context, String key, String gicid) {
        CoreController.getInstance().init(context, key, gicid);
    }
}
