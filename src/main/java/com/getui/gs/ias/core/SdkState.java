package com.getui.gs.ias.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.getui.gs.ias.request.AppInfo;
import com.getui.gs.ias.request.RequestBuilder;
import com.getui.gs.ias.response.PageView;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.DeviceInfo;
import com.getui.gs.ias.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkState {
    public static List extraList;
    public static String pageName;
    public static String pageTitle;
    public static Long pageEnterTime;
    public static Long pageExitTime;
    public static String imei;
    public static String macAddress;
    public static String versionName;
    public static String installChannel;
    public static long sessionStartTime;
    public static String deviceId;
    public static List completeConfs;
    public static List completePageConfs;
    public static String installId;
    public static String tagOne;
    public static String tagTwo;
    public static String tagThree;
    public static String tagFour;
    public static String tagFive;
    public static Context appContext;
    /**
     * 缓存的埋点事件黑名单
     */
    public static List eventBlackList = new ArrayList();
    /**
     * 缓存的用户标记埋点黑名单
     */
    public static Boolean userBlackList = false;
    public static boolean logEnabled = false;
    public static boolean smartReporting = true;
    public static int maxBatchReportCount = 32;
    public static int defaultUploadPeriodMinutes = 10;
    /**
     * 埋点上传间隔，单位：分钟
     */
    public static int uploadPeriodMinutes;
    public static WeakReference weakRef = new WeakReference(null);
    public static String pendingValue;
    public static int sessionCount = 0;
    public static boolean sdkDisabled = false;
    /**
     * 最大事件缓存数量
     */
    public static int maxEventCount = 100;
    /**
     * 默认本地埋点上传间隔时间，单位：分钟
     */
    public static int uploadPeriodOverride = 10;
    /**
     * 最大的重试总次数
     */
    public static int maxRetryCount = 10;
    /**
     * 单次上传事件数据大小
     */
    public static int maxPayloadBytes = 5 * 1024;
    /**
     * 最大页面停留时间上报数量
     */
    public static int maxPageCount = 10;
    /**
     * 网络请求限制策略
     */
    public static int uploadStrategyType = 0;
    /**
     * 上传间隔时间
     */
    public static long minIntervalMillis = 1000;
    /**
     * 缓存有效时间，单位：毫秒，默认3小时
     */
    public static long cacheExpireMillis = 3 * 60 * 60 * 1000;
    /**
     * 上一次更新页面配置信息时间
     */
    public static long lastPageTime;
    /**
     * 上一次绑定设备信息时间
     */
    public static long lastSessionTime;
    /**
     * 上一次拉去黑名单时间
     */
    public static long lastHookTime;
    public static long lastUploadTime;
    public static long lastSaveTime;
    public static long lastConfigTime;
    public static String accessToken = "";
    public static List<PageView> baseConfs;
    /**
     * 是否禁用上传 true 禁用 false 可上传
     */
    public static boolean reportingPaused = false;
    public static String pageWebViewTitle;
    public static String isFirstValue;
    public static long sessionTimeoutMillis;
    public static int versionCode;
    public static String appId;
    public static String bindTokenValue;
    public static String gtcIdValue;
    public static String appIdValue;
    public static String reportValue;
    public static String accountName;
    private static AppInfo appInfo;
    /**
     * 代表是否开启自动上报 默认自动上报
     */
    public static boolean autoUpload = true;
    /**
     * 是否开启页面埋点
     */
    public static boolean autoPageTrack = true;
    /**
     * 是否开启点击埋点
     */
    public static boolean autoClickTrack = true;
    /**
     * 是否开启hook悬浮窗
     */
    public static boolean hookOverlayEnabled = true;
    /**
     * 是否允许收集applist
     */
    public static boolean collectAppList = true;
    /**
     * 悬浮窗截图
     */
    public static Bitmap snapshotBitmap;
    public static String viewId;
    /** 密钥过期时间 (tagOne..tagThree 为 etype, sid, key) */
    public static long tagTimestamp;
    /** 退到后台时记为 "1", 下次启动时据此开启新会话 */
    public static String backgroundFlag = "0";
    /** 暂存的离开页面的来源页面 */
    public static String pageFromName;
    public static String pageIsExit;
    /** 当前页面标识 "Activity#fragment#fragment:item" */
    public static String currentPageName;
    /** 圈选悬浮窗是否打开 */
    public static boolean floatWindowEnabled = false;
    public static List visibleViews = new ArrayList();
    public static List hookedViews = new ArrayList();
    public static boolean sdkEnabled = true;
    public static boolean saveEnabled = true;
    /** 全量采集: 所有点击都上报 */
    public static boolean alwaysCollectEnable = false;
    public static int hashDepthLimit;
    public static String dynamicTag;
    public static int tagFourteen;
    public static String tagFifteen;
    public static String tagSixteen;
    public static boolean tagSeventeen;
    public static long tranDataE2TTimestamp;
    public static String isFirstBindDeviceNew;
    public static long lastResetTime;
    public static long sdkStartTimestamp;
    public static long sdkEndTimestamp;

    public static int getUploadPeriodMinutesOrDefault() {
        try {
            if (uploadPeriodMinutes != defaultUploadPeriodMinutes) {
                return uploadPeriodMinutes;
            } else {
                if (uploadPeriodOverride != 10) {
                    return uploadPeriodOverride;
                } else {
                    return defaultUploadPeriodMinutes;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return defaultUploadPeriodMinutes;
    }

    public static AppInfo buildReporter() {
        if (null == appInfo) {
            int appVersionCode = DeviceInfo.getVersionCode(appContext);
            String appVersionName = DeviceInfo.getVersionName(appContext);
            appInfo = new RequestBuilder().setAppId(appId).setAppVersionCode(appVersionCode).setAppVersionName(appVersionName)
                    .setAppKey(installChannel).setGicId(gtcIdValue)
                    .setSdkVersion("GS-IAS-2.4.0.0").build();
        }
        return appInfo;
    }

    public static void initConfig() {
        try {
            // 获取渠道号
            // first gtc config
            // second manifest metadata
            installChannel = GsConfig.getInstallChannel();
            if (TextUtils.isEmpty(installChannel)) {
                installChannel = ContextUtils.getMetaData(appContext, "GT_INSTALL_CHANNEL");
            }
            // 设置默认的session 超时时间 单位：毫秒
            sessionTimeoutMillis = GsConfig.getSessionTimoutMillis() == 0 ? 30 * 1000 : GsConfig.getSessionTimoutMillis();

            // 默认埋点上传间隔，单位：分钟
            uploadPeriodMinutes = GsConfig.getUploadPeriodMinutes() == 0 ? 10 : GsConfig.getUploadPeriodMinutes();
            // 网络请求策略
            uploadStrategyType = GsConfig.getUploadStrategyType() == 0 ? 0 : GsConfig.getUploadStrategyType();

            // 默认每批上报的数量
            maxBatchReportCount = GsConfig.getMaxBatchReportCount() == 0 ? 32 : GsConfig.getMaxBatchReportCount();

            // 用户智能配置
            smartReporting = !GsConfig.getEnableSmartReporting() ? GsConfig.getEnableSmartReporting() : true;

            // 获取版本号
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;

            // config content server
            Map<String, List<String>> urlMap = new HashMap<>();
            List<String> contentUrlList = Arrays.asList(
                    "http://content.stats-primary.example,http://content.stats-backup.example".split(","));
            urlMap.put("gs.cs", contentUrlList);
            // source 1
            List<String> schemaHttpsUrlList =
                    Arrays.asList("https://api.stats-primary.example,https://api.stats-backup.example".split(
                            ","));
            urlMap.put("gs.as.https", schemaHttpsUrlList);

            // source 2
            List<String> schemaHttpUrlList =
                    Arrays.asList("http://api.stats-primary.example,http://api.stats-backup.example".split(","));
            urlMap.put("gs.as", schemaHttpUrlList);

            ServerManager.addBuildInServerMap(urlMap);
            ServerManager.initServerMap(appContext);

        } catch (Exception e) {
            Logger.error(e);
        }
    }


}
