package com.getui.gs.ias.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.db.table.StorageTable;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.net.http.EncryptedHttpClient;
import com.getui.gs.ias.response.AccessTokenResponse;
import com.getui.gs.ias.response.PageConfig;
import com.getui.gs.ias.response.PageEventUploadResponse;
import com.getui.gs.ias.response.PageView;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.DeviceInfo;
import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.HashUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.OaidHelper;
import com.getui.gs.ias.util.UploadLogger;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatsUploader {
    private static StatsUploader instance;

    public synchronized static StatsUploader getInstance() {
        if (null == instance) {
            instance = new StatsUploader();
        }
        return instance;
    }

    private JSONObject buildBaseJson(String action) {
        JSONObject baseJson = null;
        try {
            String gtcId = SdkState.gtcIdValue;
            String appid = SdkState.appId;
            String pkgName = SdkState.appContext.getPackageName();
            String channel = SdkState.installChannel;
            String version = SdkState.versionName;

            baseJson = new JSONObject();
            baseJson.put("action", action);
            baseJson.put("gtcid", gtcId);
            baseJson.put("os", "android");
            baseJson.put("pkgName", pkgName);
            baseJson.put("appid", appid);
            baseJson.put("channelId", TextUtils.isEmpty(channel) ? "" : channel);
            baseJson.put("versionName", TextUtils.isEmpty(version) ? "" : version);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
        return baseJson;
    }

    public int uploadPageView(String alias, int type, String page) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gtcid", SdkState.gtcIdValue);
            jsonObject.put("appid", SdkState.appId);
            if (type == 0) {
                jsonObject.put("eventId", HashUtils.hash(SdkState.appId + ContextUtils.trimHashSuffix(page) + SdkState.viewId));
                jsonObject.put("page", ContextUtils.trimHashSuffix(page));
                jsonObject.put("view", SdkState.viewId);
            } else if (type == 1) {
                jsonObject.put("eventId", HashUtils.hash(SdkState.appId + page));
                jsonObject.put("page", page);
                jsonObject.put("view", "");
            }
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("alias", alias);
            jsonObject.put("os", "android");
            jsonObject.put("accessToken", SdkState.accessToken);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            SdkState.snapshotBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            jsonObject.put("picData", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
            jsonObject.put("sdkV", "GS-IAS-2.4.0.0");
            jsonObject.put("appVC", SdkState.versionCode);
            jsonObject.put("appVN", TextUtils.isEmpty(SdkState.versionName) ? "" : SdkState.versionName);
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdk/uConfs",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug("【getBaseConfs responseData】\n" + new String(responseData));
                PageEventUploadResponse response = new PageEventUploadResponse(
                        new String(responseData));
                if (null != response.getData()) {
                    return response.getData().getErrno();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return 201;
    }

    public boolean uploadEvent(Event event) {
        try {
            // 判断黑名单
            if (SdkState.eventBlackList.contains(event.getEventId())) {
                Logger.debug("uploadBIData eventBlackList is true");
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eventId", event.getEventId());
            jsonObject.put("datetime", event.getBeginTime());
            jsonObject.put("gtcid", SdkState.gtcIdValue);
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("os", "android");

            jsonObject.put("properties", event.getJsonObject());
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdkStatistics/ued",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug("【uploadNewEventFromE responseData】\n" + new String(responseData));
                UploadLogger.log("gssdk upload event data");
                PageEventUploadResponse response = new PageEventUploadResponse(
                        new String(responseData));
                if (response.getErrno() == 0 && null != response.getData()
                        && response.getData().getErrno() == 1201) {
                    SdkState.eventBlackList.add(event.getEventId());
                    return false;
                }

                if (response.getErrno() == 0 && null != response.getData()
                        && response.getData().getResult() == 0) {
                    UploadLogger.log("gssdk upload event data success");
                    return true;
                }
            }
            UploadLogger.log("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public boolean fetchAccessToken(String loginToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("os", "android");
            jsonObject.put("loginToken", loginToken);
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();
            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdk/getAccessToken",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug(
                        "【looptoUploadEvent responseData】\n" + new String(responseData));
                AccessTokenResponse response = AccessTokenResponse.parse(responseData);
                if (null != response) {
                    SdkState.accessToken = response.getAccessToken();
                    Logger.debug("登录成功，已获取到accesstoken");
                    return true;
                }
            }
            UploadLogger.log("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public synchronized boolean uploadBiData(String biData, int uploadType) {
        try {
            if (!TextUtils.isEmpty(biData)) {
                Logger.debug("uploadType" + uploadType + " data = " + biData);
                JSONObject jsonObject = buildBaseJson("upload");
                JSONObject object = new JSONObject();
                object.put("type", uploadType);
                object.put("data", Base64.encodeToString(biData.getBytes("UTF-8"), Base64.DEFAULT));
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);
                jsonObject.put("biData", jsonArray);
                EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

                byte[] responseData = encryptedHttpClient.post(
                        "%s/geshu/sdkStatistics/ubi",
                        "gs.as",
                        jsonObject.toString()
                );
                if (null != responseData) {
                    Logger.debug(
                            "【looptoUploadEvent responseData】\n" + new String(responseData));
                    // type 8: app launch data
                    if (uploadType == 8) {
                        UploadLogger.log("gssdk upload app launch data");
                    }
                    PageEventUploadResponse response = new PageEventUploadResponse(
                            new String(responseData));
                    if (response.getErrno() == 0 && null != response.getData()
                            && response.getData().getResult() == 0) {
                        if (uploadType == 8) {
                            UploadLogger.log("gssdk upload app launch data success");
                        }
                        return true;
                    }
                }
                if (uploadType == 8) {
                    Logger.debug("gssdk upload app launch data failed");
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public boolean uploadJson(JSONObject postJson) {
        try {
            postJson.put("action", "upload");
            postJson.put("os", "android");
            postJson.put("gtcid", SdkState.gtcIdValue);
            postJson.put("pkgName", SdkState.appContext.getPackageName());
            postJson.put("appid", SdkState.appId);

            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdkStatistics/ubi",
                    "gs.as",
                    postJson.toString()
            );
            if (null != responseData) {
                Logger.debug(
                        "【looptoUploadEvent responseData】\n" + new String(responseData));
                UploadLogger.log("gssdk upload event data");
                PageEventUploadResponse response = new PageEventUploadResponse(
                        new String(responseData));
                if (response.getErrno() == 0 && null != response.getData()
                        && response.getData().getResult() == 0) {
                    UploadLogger.log("gssdk upload event data success");
                    return true;
                }
            }
            UploadLogger.log("gssdk upload event data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public void bindDevice() {
        try {

            String isFirstFlag = SdkState.isFirstValue;

            JSONObject bindJson = buildBaseJson("bind");
            bindJson.put("imei", TextUtils.isEmpty(SdkState.imei) ? "" : SdkState.imei);
            bindJson.put("mac", TextUtils.isEmpty(SdkState.macAddress) ? "" : SdkState.macAddress);

            bindJson.put("versionCode", SdkState.versionCode);
            bindJson.put("isFirst", TextUtils.isEmpty(isFirstFlag) ? 1 : Integer.valueOf(isFirstFlag).intValue());
            bindJson.put("extended", DeviceInfo.isOpNotificationAllowed(SdkState.appContext) ? "1" : "0");
            bindJson.put("phoneBrand", Build.MANUFACTURER);

            bindJson.put("imsi", DeviceInfo.getImsi(SdkState.appContext));

            bindJson.put("phoneModel", Build.MODEL);
            bindJson.put("androidId", DeviceInfo.getAndroidId(SdkState.appContext));
            bindJson.put("systemVersion", DeviceInfo.getOsVersion());
            bindJson.put("sdkVersion", "GS-IAS-2.4.0.0");
            bindJson.put("aid", DeviceInfo.requestOaid(SdkState.appContext));
            bindJson.put("idfa", "");
            String oaid = OaidHelper.getInstance().getOaid(SdkState.appContext);
            if (!TextUtils.isEmpty(oaid)) {
                bindJson.put("oaid", oaid);
                Logger.debug("oaid :: " + oaid);
            }

            if (SdkState.collectAppList) {
                List<com.getui.gs.ias.entities.AppInfo> appInfos = DeviceInfo.getInstalledApps(SdkState.appContext);
                if (appInfos != null && !appInfos.isEmpty()) {
                    JSONArray appListArray = new JSONArray();
                    for (com.getui.gs.ias.entities.AppInfo appInfo : appInfos) {
                        JSONObject appJson = new JSONObject();
                        appJson.put("app_name", appInfo.getAppName());
                        appJson.put("pkg", appInfo.getPackageName());
                        appJson.put("version_code", appInfo.getVersionCode());
                        appJson.put("version", appInfo.getVersionName());
                        appListArray.put(appJson);
                    }
                    bindJson.put("applist", appListArray);
                }
            }

            if (TextUtils.isEmpty(SdkState.bindTokenValue)) {
                if (SdkState.hookOverlayEnabled) {
                    CoreController.getInstance().setHookEnabled(true);
                }
                CoreController.getInstance().updateSessionTime(System.currentTimeMillis(), System.currentTimeMillis());
            }

            if (!FlagUtil.isBindAllowed(SdkState.appContext)) {
                return;
            }
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdkStatistics/bd",
                    "gs.as",
                    bindJson.toString()
            );

            if (null == responseData) {
                Logger.debug("bind device fail,resoponse null...");
                return;
            }

            PageEventUploadResponse response = new PageEventUploadResponse(
                    new String(responseData));
            if (response.getErrno() == 0 && null != response.getData()
                    && response.getData().getResult() == 0) {
                Logger.debug("bind device success ...");
                Logger.debug("bindDevice get response : " + new String(responseData));

                SdkState.isFirstValue = "0";
                StatStore.getInstance().saveIsFirstBindDevice("0");
                StatStore.getInstance().saveBindInfoTime(System.currentTimeMillis());
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean uploadProfile(Event event) {
        try {
            // 判断黑名单
            if (SdkState.userBlackList) {
                Logger.debug("uploadBIData userBlackList is true");
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("datetime", event.getBeginTime());
            jsonObject.put("gtcid", SdkState.gtcIdValue);
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("os", "android");

            jsonObject.put("properties", event.getJsonObject());
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdkStatistics/uud",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug("【uploadProfileFromE responseData】\n" + new String(responseData));
                UploadLogger.log("gssdk upload profile data");
                PageEventUploadResponse response = new PageEventUploadResponse(
                        new String(responseData));
                if (response.getErrno() == 0 && null != response.getData()
                        && response.getData().getErrno() == 1201) {
                    SdkState.userBlackList = true;
                    return false;
                }

                if (response.getErrno() == 0 && null != response.getData()
                        && response.getData().getResult() == 0) {
                    UploadLogger.log("gssdk upload profile data success");
                    return true;
                }
            }
            UploadLogger.log("gssdk upload profile data failed");
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public void fetchCompleteConfs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("type", "0");
            jsonObject.put("os", "android");
            jsonObject.put("accessToken", SdkState.accessToken);
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();
            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdk/getCompleteConfs",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug("【getCompleteConfs responseData】\n" + new String(responseData));
                List<PageConfig> completeConfsList = PageConfig.parse(responseData);
                if (null != completeConfsList && completeConfsList.size() > 0) {
                    SdkState.completeConfs = completeConfsList;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void fetchCompletePageConfs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("type", "1");
            jsonObject.put("os", "android");
            jsonObject.put("accessToken", SdkState.accessToken);
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdk/getCompleteConfs",
                    "gs.as",
                    jsonObject.toString()
            );

            if (null != responseData) {
                Logger.debug("【getCompleteConfsPage responseData】\n" + new String(responseData));
                List<PageConfig> completeConfsList = PageConfig.parse(responseData);
                if (null != completeConfsList && completeConfsList.size() > 0) {
                    SdkState.completePageConfs = completeConfsList;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 补传没能上报而存入表 t 的启动与会话记录
     */
    public void flushPending() {
        try {
            if (!FlagUtil.isNetworkAvailable(SdkState.appContext)) {
                return;
            }
            for (Object[] row : StorageTable.getInstance().loadAll()) {
                if (uploadBiData((String) row[2], (Integer) row[1])) {
                    StorageTable.getInstance().delete((Long) row[0]);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void fetchBaseConfs() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appid", SdkState.appId);
            jsonObject.put("type", "0");
            jsonObject.put("os", "android");
            EncryptedHttpClient encryptedHttpClient = EncryptedHttpClient.newInstance();

            byte[] responseData = encryptedHttpClient.post(
                    "%s/geshu/sdk/getBaseConfs",
                    "gs.as",
                    jsonObject.toString()
            );
            if (null != responseData) {
                Logger.debug("【getBaseConfs responseData】\n" + new String(responseData));
                List<PageView> baseConfsList = PageView.parse(responseData);
                if (null != baseConfsList && baseConfsList.size() > 0) {
                    SdkState.baseConfs = baseConfsList;
                    StatStore.getInstance().saveBaseConfigs(new String(responseData));
                    Logger.debug("getBaseConfs ::: 列列列表获取 " + baseConfsList);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

}
