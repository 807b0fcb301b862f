package com.g.gysdk.telecomauth;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.TraceLogger;

import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.did.DidCache;
import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.auth.RegisterManager;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.database.ConfigManager;
import com.g.gysdk.oaid.DataEncoder;
import com.g.gysdk.oaid.Logger;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONObject;

public class ELoginManager {
    private static ELoginManager instance;
    /**
     * Process-wide values: appId and appKey initialize the CT SDK, unicomAppId and unicomAppKey
     * the CU SDK, and accessKey and secret are read by CtLoginHelper for CM tokens.
     */
    public static String appId;
    public static String appKey;
    public static String accessKey;
    public static String secret;
    public static String unicomAppId;
    public static String unicomAppKey;

    /**
     * Set only by saveElkConfig, which also stores them under keys g to j; initAuth does not
     * restore them.
     */
    public static String extraG;
    public static String extraH;
    public static String extraI;
    public static String extraJ;

    /**
     * Set once either path initializes the SDKs; after that initAuth reports success immediately
     * without reloading keys.
     */
    private boolean initialized;
    private int loginType;


    public static ELoginManager getInstance() {
        if (instance == null) {
            synchronized (ELoginManager.class) {
                if (instance == null) {
                    instance = new ELoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored key JSON, empty text when none is saved, or null if the read throws;
     * initAuth treats both as absent.
     */
    private String loadElkKey() {
        String elk = null;
        try {
            elk = ConfigManager.getInstance().getDao().getString("elk-1.6.0.0", "");
            Logger.log("GyAuthnHelper", "get eLogin key");
        } catch (Throwable e) {
            Logger.log(e);
        }
        return elk;
    }

    private void initCtAuth(Context context, String appId, String secret) {
        try {
            // Routes SDK logs to Logger under tag "CT", prefixing the SDK's own tag to each
            // message; warnings keep their throwable.
            CtAuth.getInstance().init(context, appId, secret, new TraceLogger() {
                private String tag = "CT";

                @Override
                public void debug(String tag, String msg) {
                    Logger.debug(this.tag, tag + ":" + msg);
                }

                @Override
                public void info(String tag, String msg) {
                    Logger.debug(this.tag, tag + ":" + msg);
                }

                @Override
                public void warn(String tag, String msg, Throwable tr) {
                    Logger.log(this.tag, tag + ":" + msg, tr);
                }
            });
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    private void initUniAccount(Context context, String appId, String appKey) {
        UniAccountHelper.getInstance().init(context, appId, appKey);
        UniAccountHelper.getInstance().setLogEnable(false);
    }

    /**
     * Stores a = desc, c = code, b = subscriber id and d = login type, writing the JSON to config
     * under "eLoginResult" and importing the same text into DidCache; any failure is only logged.
     */
    public void saveLoginResult(Context context, String desc, String code) {
        try {
            JSONObject loginResult = new JSONObject();

            loginResult.put("a", desc);
            loginResult.put("c", code);
            loginResult.put("b", DeviceInfo.getSubscriberId(RuntimeInfo.getAppContext()));
            loginResult.put("d", ELoginSession.getInstance().getLoginType()); //  1 cm ，2cu ，3ct

            ConfigManager.getInstance().getDao().putString("eLoginResult", loginResult.toString());

            DidCache.getInstance(context).importDid("eLoginResult", loginResult.toString(), "c751bd9a472ab89c4d33916dd40892b0");

            Logger.log("GyAuthnHelper", "save eLogin result:" + loginResult.toString());
        } catch (Throwable e) {
            Logger.log(e);
        }
    }

    /**
     * The callback receives null when already initialized or when stored keys suffice, and the
     * server response on the getMenuKey path.
     */
    public void initAuth(final GyCallBack callBack) {

        if (initialized) {
            callBack.onSuccess(null);
            return;
        }

        try {
            String elk = loadElkKey();

            if (!TextUtils.isEmpty(elk)) {
                // getString throws when a key is missing, which lands in the catch and falls
                // through to the server fetch, as an empty or unreadable stored value does.
                JSONObject jsonObject = new JSONObject(elk);
                appId = jsonObject.getString("a");
                appKey = jsonObject.getString("b");

                unicomAppId = jsonObject.getString("e");
                unicomAppKey = jsonObject.getString("f");

                accessKey = jsonObject.getString("c");
                secret = jsonObject.getString("d");

                // The stored config is used only when all six values are non-empty; otherwise the
                // fetch below runs.
                if (DataEncoder.isAllNotEmpty(appId, appKey, unicomAppId, unicomAppKey, accessKey, secret)) {
                    initialized = true;

                    initCtAuth(RuntimeInfo.getAppContext(), appId, appKey);
                    initUniAccount(RuntimeInfo.getAppContext(), unicomAppId, unicomAppKey);
                    callBack.onSuccess(null);
                    return;
                }
            }
        } catch (Throwable e) {
            Logger.log(e);
        }

        // Reached when stored keys are missing, incomplete or unparsable. On success the SDKs are
        // initialized from the static fields as they stand then. A failure goes straight to the
        // caller and leaves initialized false.
        RegisterManager.getInstance().getMenuKey(new GyCallBack() {
            @Override
            public void onFailed(GYResponse error) {
                callBack.onFailed(error);
            }

            @Override
            public void onSuccess(GYResponse elk) {
                initialized = true;

                initCtAuth(RuntimeInfo.getAppContext(), appId, appKey);
                initUniAccount(RuntimeInfo.getAppContext(), unicomAppId, unicomAppKey);
                callBack.onSuccess(elk);
            }
        });
    }


    /**
     * Updates the static fields first, then persists them under the key initAuth reads, with a to
     * f for the values it requires; a storage failure is logged and the in-memory values stay set.
     */
    public void saveElkConfig(String appid, String appKey, String accessKey,
                              String secret, String unicomAppId, String unicomAppKey, String extraG, String extraH, String extraI, String extraJ) {
        try {
            this.appId = appid;
            this.appKey = appKey;
            this.accessKey = accessKey;
            this.secret = secret;
            this.unicomAppId = unicomAppId;
            this.unicomAppKey = unicomAppKey;

            this.extraG = extraG;
            this.extraH = extraH;
            this.extraI = extraI;
            this.extraJ = extraJ;


            JSONObject elk = new JSONObject();
            elk.put("a", appid);
            elk.put("b", appKey);
            elk.put("c", accessKey);
            elk.put("d", secret);

            elk.put("e", unicomAppId);
            elk.put("f", unicomAppKey);

            elk.put("g", extraG);
            elk.put("h", extraH);
            elk.put("i", extraI);
            elk.put("j", extraJ);

            ConfigManager.getInstance().getDao().putString("elk-1.6.0.0", elk.toString());

            Logger.log("GyAuthnHelper", "save eLogin key");

        } catch (Throwable e) {
            Logger.log(e);
        }
    }

}
