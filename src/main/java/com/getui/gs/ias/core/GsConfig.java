package com.getui.gs.ias.core;

/**
 * 宿主经 GTC 给 GS 的配置; 取值为 0/空 时 SdkState.initConfig 用默认值或 manifest meta-data
 */
public class GsConfig {
    static String installChannel;
    static long sessionTimoutMillis;
    static int uploadPeriodMinutes;
    static int uploadStrategyType;
    static int maxBatchReportCount;
    static boolean enableSmartReporting = true;

    public static String getInstallChannel() {
        return installChannel;
    }

    public static long getSessionTimoutMillis() {
        return sessionTimoutMillis;
    }

    public static int getUploadPeriodMinutes() {
        return uploadPeriodMinutes;
    }

    public static int getUploadStrategyType() {
        return uploadStrategyType;
    }

    public static int getMaxBatchReportCount() {
        return maxBatchReportCount;
    }

    public static boolean getEnableSmartReporting() {
        return enableSmartReporting;
    }
}
