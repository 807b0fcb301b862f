package com.getui.gs.ias.util;

/**
 * 上报过程的日志
 */
public class UploadLogger {

    public static void log(String msg) {
        Logger.debug("[upload] " + msg);
    }
}
