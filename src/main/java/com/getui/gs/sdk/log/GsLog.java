package com.getui.gs.sdk.log;

import com.getui.gs.ias.util.Logger;

public class GsLog {

    public static void logMessage(String msg) {
        Logger.debug(msg);
    }

    public static void logException(Exception e) {
        Logger.error(e);
    }
}
