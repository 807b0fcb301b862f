/*
 * Produces a device identifier (did) and keeps it, encrypted, in three stores: the CacheStore from
 * RequestInfoFactory, a key-value file on external storage, and the "gt_sp" SharedPreferences.
 * Reads try the CacheStore, then the external file, then preferences, and decrypt the first
 * non-empty value; writes go to all three. loadDid prefers the stored value, then the copy from
 * SettingsDidStore, and only hashes device info into a new did when both are empty, then writes it
 * back everywhere. getDeviceInfo rebuilds the RequestInfo and attaches the did; public methods
 * other than setDeviceField and clearDid are synchronized on the instance.
 */
package com.g.gysdk.did;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.did.cache.HashUtils;
import com.g.gysdk.did.cache.MapFileStore;
import com.g.gysdk.did.cache.SettingsDidStore;
import com.g.gysdk.did.cache.StorageUtils;
import com.g.gysdk.did.request.CacheStore;
import com.g.gysdk.did.request.RequestInfo;
import com.g.gysdk.did.request.RequestInfoFactory;
import com.g.gysdk.oaid.Crypto;
import com.g.gysdk.oaid.Logger;

import java.io.File;
import java.util.HashMap;

public class DidCache {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile DidCache instance;
    private Context context;
    private CacheStore cacheStore;
    /**
     * Supplies build info and stored ids to generateDid and carries the did back to getDeviceInfo
     * callers; replaced on every getDeviceInfo call.
     */
    private RequestInfo deviceInfoStore;
    /**
     * In-memory did; once it is non-empty, loadDid returns it without touching any store.
     */
    private String did;

    public DidCache(Context context) {
        init(context);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static DidCache getInstance(Context context) {
        if (instance == null) {
            synchronized (DidCache.class) {
                if (instance == null) {
                    instance = new DidCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        loadCache();
    }

    /**
     * 创建设备信息与缓存对象
     */
    private void loadCache() {
        deviceInfoStore = RequestInfoFactory.createRequestInfo(context);
        cacheStore = RequestInfoFactory.createCacheStore(context);
    }

    /**
     * 用指定密钥加密后保存到各个存储中
     */
    private void storeEncrypted(String value, String key, String cryptoKey) {
        String encrypted = Crypto.encrypt(value, cryptoKey);
        // An empty encryption result stops here, so no store is overwritten with an empty value.
        if (TextUtils.isEmpty(encrypted)) {
            return;
        }
        writeToPrefs(key, encrypted);
        writeToExternal(key, encrypted);
        writePrimary(key, encrypted);
    }

    /**
     * 加载did逻辑
     */
    private synchronized String loadDid() {
        try {
            if (isNotEmpty(did)) {
                return did;
            }
            // Read before the stores so that, further down, it also decides whether the settings
            // copy must be written.
            String settingsDid = SettingsDidStore.readSettingsDid();
            String storedDid = readDid("GT_SETTING_DID_KEY");
            // When both exist, the copy from the three stores wins over the settings copy.
            if (isNotEmpty(storedDid)) {
                did = storedDid;
            } else if (isNotEmpty(settingsDid)) {
                did = settingsDid;
            }
            if (!isNotEmpty(did)) {
                did = generateDid();
            }
            // Settings is written only when it had no value; an existing settings value that
            // differs from did is left unchanged.
            if (!isNotEmpty(settingsDid)) {
                SettingsDidStore.writeSettingsDid(did);
            }
            // Rewrites all three stores on each load, so a copy lost in one store, such as
            // preferences after app data is cleared, is restored from the others.
            saveDid(did, "GT_SETTING_DID_KEY");
            return did;
        } catch (Throwable e) {
            Logger.error(e);
        }
        // Any failure returns an empty string, not null, and did keeps whatever it held before the
        // failure.
        return "";
    }

    /**
     * 读取解密后的数据
     */
    private String readDecoded(String key, String personalKey) {
        // Same fallback order as readDid, but decrypted with the caller's key instead of the fixed
        // one.
        String encoded = readPrimary(key);
        if (TextUtils.isEmpty(encoded)) {
            encoded = readFromExternal(key);
            if (TextUtils.isEmpty(encoded)) {
                encoded = readFromPrefs(key);
                if (TextUtils.isEmpty(encoded)) {
                    return null;
                }
            }
        }
        return Crypto.decrypt(encoded, personalKey);
    }

    /**
     * The did is the HashUtils digest of build info, device id and Android id concatenated. Ids
     * missing from the RequestInfo fall back to the DeviceInfo id-or-UUID helpers.
     */
    private String generateDid() {
        if (deviceInfoStore == null) {
            deviceInfoStore = RequestInfoFactory.createRequestInfo(context);
        }
        String buildInfo = deviceInfoStore.getBuildInfo();
        String storedDeviceId = deviceInfoStore.getStoredDeviceId();
        if (TextUtils.isEmpty(storedDeviceId)) {
            storedDeviceId = DeviceInfo.getDeviceIdOrUuid(context, true);
        }

        String storedAndroidId = deviceInfoStore.getStoredAndroidId();
        if (TextUtils.isEmpty(storedAndroidId)) {
            storedAndroidId = DeviceInfo.getAndroidIdOrUuid(context, true);
        }
        String did = buildInfo + storedDeviceId + storedAndroidId;
        // getBytes without a charset uses the platform default encoding.
        byte[] bytes = did.getBytes();
        return HashUtils.digest(bytes);
    }

    /**
     * 从存储中读取did
     */
    private String readDid(String key) {
        String encoded = readPrimary(key);
        if (TextUtils.isEmpty(encoded)) {
            encoded = readFromExternal(key);
            if (TextUtils.isEmpty(encoded)) {
                encoded = readFromPrefs(key);
                if (TextUtils.isEmpty(encoded)) {
                    return null;
                }
            }
        }
        // The key matches the one in saveDid, so values saved through saveDidByKey can be read
        // back through getDidByKey.
        return Crypto.decrypt(encoded, "YOUR_DID_ENCRYPTION_KEY");
    }

    /**
     * 保存 did到存储中
     *
     * @param did
     */
    private void saveDid(String did, String DID_SP_KEY) {
        String key = "YOUR_DID_ENCRYPTION_KEY";
        String encrypt_did = Crypto.encrypt(did, key);
        if (TextUtils.isEmpty(encrypt_did)) {
            return;
        }

        // All three stores receive the same ciphertext, so any one of them is enough for readDid
        // to recover the value.
        writeToPrefs(DID_SP_KEY, encrypt_did);
        writeToExternal(DID_SP_KEY, encrypt_did);
        writePrimary(DID_SP_KEY, encrypt_did);
    }

    /**
     * 从主存储读取
     */
    private String readPrimary(String key) {
        return getCacheStore().read(key);
    }

    /**
     * 写入主存储
     */
    private void writePrimary(String DID_SP_KEY, String encrypt_did) {
        getCacheStore().write(DID_SP_KEY, encrypt_did);
    }

    private String readFromExternal(String key) {
        if (StorageUtils.isReadable()) {
            // When storage is not readable, an empty string is returned, which callers treat the
            // same as a missing entry.
            return MapFileStore.readMap(Environment.getExternalStorageDirectory() + File.separator + ".GidConfig" + File.separator + "gtdid.db", "UTF-8").get(key);
        }
        return "";
    }

    private boolean writeToExternal(String key, String encoded) {
        try {
            if (StorageUtils.isWritable()) {
                String config_path = Environment.getExternalStorageDirectory() + File.separator + ".GidConfig" + File.separator + "gtdid.db";
                // The whole map is read, changed and written back, so other keys in the file are
                // kept. The result is false when storage is not writable or anything throws.
                HashMap<String, String> map = MapFileStore.readMap(config_path, "UTF-8");
                map.put(key, encoded);
                return MapFileStore.writeMap(config_path, map);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }

    private String readFromPrefs(String key) {
        // A missing key yields an empty string.
        return context.getSharedPreferences("gt_sp", Context.MODE_PRIVATE).getString(key, "");
    }

    private void writeToPrefs(String DID_SP_KEY, String encrypt_did) {
        try {
            context.getSharedPreferences("gt_sp", Context.MODE_PRIVATE).edit().putString(DID_SP_KEY, encrypt_did).apply();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * 获取 deviceinfo 对象
     *
     * @return
     */
    public synchronized RequestInfo getDeviceInfo() {
        try {
            // Rebuilt on each call; if creation throws, an empty RequestInfo is used so the caller
            // still receives the did.
            deviceInfoStore = RequestInfoFactory.createRequestInfo(context);
        } catch (Throwable e) {
            Logger.error(e);
            deviceInfoStore = new RequestInfo();
        }
        deviceInfoStore.setDid(loadDid());
        return deviceInfoStore;
    }

    /**
     * 按 key 读取解密后的值
     */
    public synchronized String getDidByKey(String key) {
        return readDid(key);
    }

    /**
     * 按 key 加密保存
     */
    public synchronized void saveDidByKey(String key, String did) {
        saveDid(did, key);
    }

    /**
     * 用指定密钥加密后按 key 保存
     */
    public synchronized void importDid(String key, String value, String cryptoKey) {
        storeEncrypted(value, key, cryptoKey);
    }

    /**
     * 获取缓存
     */
    public synchronized CacheStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = RequestInfoFactory.createCacheStore(context);
        }
        return cacheStore;
    }

    /**
     * 用指定密钥读取解密后的值
     */
    public synchronized String getDecoded(String key, String personalKey) {
        return readDecoded(key, personalKey);
    }


    /**
     * 设置 deviceinfo 中的某个field
     */
    public void setDeviceField(String deviceField) {
        // Field read once into a local, so the null check and the call use the same object; this
        // method does not lock.
        RequestInfo deviceInfoStore = this.deviceInfoStore;
        if (deviceInfoStore != null) {
            deviceInfoStore.setDeviceField(deviceField);
        }
    }


    /**
     * Writes empty strings straight to all three stores without encryption, so a later readDid
     * finds nothing and returns null.
     */
    public void clearDid(String DID_SP_KEY) {
        writeToPrefs(DID_SP_KEY, "");
        writeToExternal(DID_SP_KEY, "");
        writePrimary(DID_SP_KEY, "");
    }
}
