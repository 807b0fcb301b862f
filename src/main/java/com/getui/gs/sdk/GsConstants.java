package com.getui.gs.sdk;

public class GsConstants {
    /**
     * 应用在个数统计平台的 appid
     */
    public static final String KEY = "yisunGsApp";
}
