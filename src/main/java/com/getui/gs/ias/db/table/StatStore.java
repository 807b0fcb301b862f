/*
 * Keeps SDK settings, device identifiers and the last page visit as key/value rows in a single
 * SQLite table "r" and copies them to and from static fields on SdkState. Integer keys choose how
 * each row is held: the 1xxx and 2xxx keys and 3008, 3019 and 3020 are plain text, while the other
 * 3xxx and all 4xxx keys are byte arrays that pass through cipher before storage.
 * applyRemoteConfig writes incoming settings to both the table and SdkState, loadAll fills
 * SdkState from the table, and the save methods persist single values. Every write is an
 * insert-or-replace keyed on the row's integer key.
 */
package com.getui.gs.ias.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.db.entry.PageEvent;
import com.getui.gs.ias.response.PageView;
import com.getui.gs.ias.util.DeviceInfo;
import com.getui.gs.ias.util.Logger;

import java.util.Map;

/**
 * Singleton store built on BaseTable, which supplies the db helper and the cipher and
 * cipherToString calls used here; the table name and schema come from the two overrides below.
 */
public class StatStore extends BaseTable {

    /**
     * Created lazily by getInstance; it is null until the first call.
     */
    private static StatStore instance;

    private StatStore() {
    }

    /**
     * Deletes the row for one key so that a later loadAll leaves the matching SdkState field at
     * whatever value it already holds.
     */
    private void deleteRecord(int key) {
        try {
            // The key is turned into a string so it can fill the single "?" placeholder; a key
            // with no row deletes nothing and does not throw.
            db.getWritableDatabase().delete(getTableName(), "s=?", new String[]{key + ""});
        } catch (Throwable e) {
            // Failures are logged and swallowed, so the caller cannot tell whether the row was
            // removed.
            Logger.error(e);
        }
    }

    /**
     * Upserts a text value under a key; a null value is stored as SQL NULL, and loadAll later
     * skips that row as empty.
     */
    private void storeString(int key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("s", key);
            values.put("b", value);
            // replace inserts the row, or replaces the existing row when the primary key s is
            // already present, so each key holds at most one value.
            db.getWritableDatabase().replace("r", null, values);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Same upsert as storeString but for byte arrays; SQLite keeps blob values unchanged even
     * though column b is declared text, which lets loadAll read them back with getBlob.
     */
    private void storeBytes(int key, byte[] value) {
        try {
            ContentValues values = new ContentValues();
            values.put("s", key);
            values.put("b", value);
            db.getWritableDatabase().replace("r", null, values);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists.
     */
    public static StatStore getInstance() {
        if (instance == null) {
            synchronized (StatStore.class) {
                // Checked again inside the lock so two threads that both saw null do not create
                // two instances.
                if (instance == null) {
                    instance = new StatStore();
                }
            }
        }
        return instance;
    }

    @Override
    String getTableName() {
        return "r";
    }

    @Override
    String getCreateSql() {
        // s is the integer primary key, so the numeric keys used throughout this class are unique
        // row ids and replace overwrites by key.
        return "create table if not exists r(s integer primary key, b text)";
    }

    /**
     * Applies a map of remote settings. For each known key, a non-empty string is persisted and
     * parsed into SdkState; a missing or empty value deletes the stored row and restores a fixed
     * default. A bad value, such as a non-numeric number or a non-String entry, throws inside the
     * single try block, so every key after it is left unchanged.
     */
    public void applyRemoteConfig(Map dataMap) {
        try {
            // The cast throws ClassCastException if the map holds a non-String here; the outer
            // catch then logs it and stops processing.
            String reqMaxRecord = (String) dataMap.get("sdk.ias.one.req.max.records");
            if (!TextUtils.isEmpty(reqMaxRecord)) {
                // The raw string is stored before it is parsed, so "abc" is saved under 2003 and
                // then parseInt throws; loadAll later fails on that row, and only that row, inside
                // its per-row catch.
                storeString(2003, reqMaxRecord);
                SdkState.maxEventCount = Integer.parseInt(reqMaxRecord);
            } else {
                // Deleting the row also keeps loadAll from reviving an old remote value on the
                // next start.
                deleteRecord(2003);
                SdkState.maxEventCount = 100;
            }

            String uploadBIInterval = (String) dataMap.get("sdk.ias.upload.bi.interval");
            if (!TextUtils.isEmpty(uploadBIInterval)) {
                // Here parsing happens before storing, so only a valid integer is saved, in
                // normalized form: "015" is stored as "15". A bad value throws before anything is
                // written.
                storeString(2006,
                        String.valueOf(Integer.parseInt(uploadBIInterval)));
                SdkState.uploadPeriodOverride = Integer.parseInt(uploadBIInterval);
            } else {
                deleteRecord(2006);
                SdkState.uploadPeriodOverride = 10;
            }

            String uploadBIEventLimitedMaxCount = (String) dataMap
                    .get("sdk.ias.upload.bi.event.limited.max.count");
            if (!TextUtils.isEmpty(uploadBIEventLimitedMaxCount)) {
                storeString(2007, uploadBIEventLimitedMaxCount);
                // The value from "event.limited.max.count" goes to maxRetryCount and the value
                // from "max.count" below goes to maxPageCount.
                SdkState.maxRetryCount = Integer.parseInt(uploadBIEventLimitedMaxCount);
            } else {
                deleteRecord(2007);
                SdkState.maxRetryCount = 10;
            }

            String uploadBILimitedMaxByte = (String) dataMap
                    .get("sdk.ias.upload.bi.limited.max.byte");
            if (!TextUtils.isEmpty(uploadBILimitedMaxByte)) {
                storeString(2008,
                        String.valueOf(Integer.parseInt(uploadBILimitedMaxByte)));
                SdkState.maxPayloadBytes = Integer.parseInt(uploadBILimitedMaxByte);
            } else {
                deleteRecord(2008);
                SdkState.maxPayloadBytes = 5120;
            }

            String uploadBILimitedMaxCount = (String) dataMap
                    .get("sdk.ias.upload.bi.max.count");
            if (!TextUtils.isEmpty(uploadBILimitedMaxCount)) {
                storeString(2009, uploadBILimitedMaxCount);
                SdkState.maxPageCount = Integer.parseInt(uploadBILimitedMaxCount);
            } else {
                deleteRecord(2009);
                SdkState.maxPageCount = 10;
            }

            String uploadBIStratType = (String) dataMap.get("sdk.ias.upload.strat.type");
            if (!TextUtils.isEmpty(uploadBIStratType)) {
                storeString(2010, uploadBIStratType);
                SdkState.uploadStrategyType = Integer.parseInt(uploadBIStratType);
            } else {
                deleteRecord(2010);
                SdkState.uploadStrategyType = 0;
            }

            String uploadBIActiveTimeMin = (String) dataMap
                    .get("sdk.ias.upload.bi.valid.active.min.time");
            if (!TextUtils.isEmpty(uploadBIActiveTimeMin)) {
                // The remote value is in seconds and is stored already converted to milliseconds:
                // "30" is saved as "30000", so loadAll must not multiply again.
                storeString(2011,
                        String.valueOf(Long.parseLong(uploadBIActiveTimeMin) * 1000L));
                SdkState.minIntervalMillis = Long.parseLong(uploadBIActiveTimeMin) * 1000L;
            } else {
                deleteRecord(2011);
                // Default minimum of 1000 ms, the same as a remote value of "1".
                SdkState.minIntervalMillis = 1000L;
            }

            String uploadBIActiveTimeMax = (String) dataMap
                    .get("sdk.ias.upload.bi.valid.active.max.time");
            if (!TextUtils.isEmpty(uploadBIActiveTimeMax)) {
                storeString(2012,
                        String.valueOf(Long.parseLong(uploadBIActiveTimeMax) * 1000L));
                SdkState.cacheExpireMillis = Long.parseLong(uploadBIActiveTimeMax) * 1000L;
            } else {
                deleteRecord(2012);
                // Default of 10800000 ms, that is 10800 seconds or three hours.
                SdkState.cacheExpireMillis = 10800000L;
            }

            String alwaysCollect = (String) dataMap.get("sdk.component.always.collect.enable");
            if (!TextUtils.isEmpty(alwaysCollect)) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" is
                // stored as "true" and "yes" or "1" is stored as "false".
                storeString(2013,
                        String.valueOf(Boolean.parseBoolean(alwaysCollect)));
                SdkState.alwaysCollectEnable = Boolean.parseBoolean(alwaysCollect);
            } else {
                deleteRecord(2013);
                SdkState.alwaysCollectEnable = false;
            }

            String alwaysHook = (String) dataMap.get("sdk.component.always.hook.enable");
            if (!TextUtils.isEmpty(alwaysHook)) {
                storeString(2014, String.valueOf(Boolean.parseBoolean
                        (alwaysHook)));
                SdkState.autoClickTrack = Boolean.parseBoolean(alwaysHook);
            } else {
                deleteRecord(2014);
                // When the key is absent this flag defaults to true, unlike alwaysCollectEnable
                // above, which defaults to false.
                SdkState.autoClickTrack = true;
            }

            String initGeshuEnable = (String) dataMap.get("sdk.ias.init.geshu.enable");
            if (!TextUtils.isEmpty(initGeshuEnable)) {
                // Boolean.valueOf follows the same rule as parseBoolean, so the stored text is
                // always "true" or "false".
                storeString(2015, String.valueOf(Boolean.valueOf(initGeshuEnable)));
                SdkState.hookOverlayEnabled = Boolean.parseBoolean(initGeshuEnable);
            } else {
                deleteRecord(2015);
                SdkState.hookOverlayEnabled = true;
            }

            String pageEventEnable = (String) dataMap.get("sdk.ias.page.event.enable");
            if (!TextUtils.isEmpty(pageEventEnable)) {
                storeString(2016, String.valueOf(Boolean.valueOf(pageEventEnable)));
                SdkState.autoPageTrack = Boolean.parseBoolean(pageEventEnable);
            } else {
                deleteRecord(2016);
                SdkState.autoPageTrack = true;
            }

            String sdkStatEnable = (String) dataMap.get("sdk.ias.upload.sdk.stat.enable");
            if (!TextUtils.isEmpty(sdkStatEnable)) {
                storeString(2017, String.valueOf(Boolean.valueOf(sdkStatEnable)));
                SdkState.autoUpload = Boolean.parseBoolean(sdkStatEnable);
            } else {
                deleteRecord(2017);
                SdkState.autoUpload = true;
            }

            String sdkAppListEnable = (String) dataMap.get("sdk.ias.upload.sdk.applist.enable");
            if (!TextUtils.isEmpty(sdkAppListEnable)) {
                storeString(2018, String.valueOf(Boolean.valueOf(sdkAppListEnable)));
                SdkState.collectAppList = Boolean.parseBoolean(sdkAppListEnable);
            } else {
                deleteRecord(2018);
                SdkState.collectAppList = true;
            }
        } catch (Throwable e) {
            // Catches parse, cast and null-map failures; settings applied before the failure stay
            // in effect, and the ones after it are not touched.
            Logger.error(e);
        }
        // Runs after the catch, so it logs the resulting SdkState values even when processing
        // stopped partway.
        Logger.debug("reqMaxRecord:" + SdkState.maxEventCount +
                ",uploadBIInterval" + SdkState.uploadPeriodOverride +
                ",uploadBILimitedMacCount" + SdkState.maxPageCount +
                ",uploadBIEventLimitedMaxCount" + SdkState.maxRetryCount +
                ",uploadBILimitedMaxByte" + SdkState.maxPayloadBytes +
                ",uploadBILimitedMaxCount" + SdkState.maxPageCount +
                ",dConfUploadBIStratType" + SdkState.uploadStrategyType
        );
    }

    /**
     * Reads every row and sets the matching SdkState field. A first switch picks the column type
     * for each key, and a second switch decodes the value. Each row has its own try, so one bad
     * row does not stop the rest. Afterwards, a missing MAC or IMEI is read from DeviceInfo and
     * saved.
     */
    public void loadAll() {
        Cursor cursor = null;
        try {
            // Reads all rows with no filter; the row order is SQLite's, so when two keys set the
            // same field, the one read later wins.
            cursor = db.getReadableDatabase().rawQuery("select *from r", new String[0]);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws if column s is missing; the outer catch then
                    // ends the whole load.
                    int key = cursor.getInt(cursor.getColumnIndexOrThrow("s"));
                    String value = null;
                    byte[] encodeValue = null;

                    // Known text keys fill value and known ciphered keys fill encodeValue; any
                    // other key leaves both null, so the row is skipped below.
                    switch (key) {
                        // keys stored as plain text
                        case 1001:
                        case 1002:
                        case 3008:
                        case 3019:
                        case 3020:
                            // Plain-text keys written by storeString: timestamps, the dynamic tag
                            // and flag strings.
                            value = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                        case 2003:
                        case 2006:
                        case 2007:
                        case 2008:
                        case 2009:
                        case 2010:
                        case 2011:
                        case 2012:
                        case 2013:
                        case 2014:
                        case 2015:
                        case 2016:
                        case 2017:
                        case 2018:
                            // Keys written by applyRemoteConfig, all stored as text.
                            value = cursor.getString(cursor.getColumnIndexOrThrow("b"));
                            break;
                        // keys stored as ciphered bytes
                        case 3001:
                        case 3002:
                        case 3003:
                        case 3004:
                        case 3007:
                        case 3009:
                        case 3011:
                        case 3012:
                        case 3013:
                        case 3014:
                        case 3015:
                        case 3016:
                        case 3017:
                        case 3018:
                        case 3021:
                        case 3022:
                        case 3023:
                            // Keys written through cipher and storeBytes; they must be read as
                            // blobs so the bytes come back unchanged.
                            encodeValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        case 4001:
                        case 4002:
                        case 4005:
                        case 4006:
                        case 4007:
                            // Last-page keys written by savePageInfo.
                            encodeValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                        case 3006:
                        case 4003:
                        case 4004:
                            // IMEI and the page enter and exit times, also kept as ciphered bytes.
                            encodeValue = cursor.getBlob(cursor.getColumnIndexOrThrow("b"));
                            break;
                    }
                    // Skips unknown keys and empty or NULL text, so an empty stored string never
                    // overwrites a field.
                    if (TextUtils.isEmpty(value) && encodeValue == null) {
                        continue;
                    }
                    // A parse failure on one row is logged here and the loop goes on with the next
                    // row.
                    try {
                        // Ciphered keys are decoded with cipherToString and then parsed as needed;
                        // text keys are parsed directly.
                        switch (key) {
                            case 3001:
                                SdkState.tagOne = cipherToString(encodeValue);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagOne);
                                break;
                            case 3002:
                                SdkState.tagTwo = cipherToString(encodeValue);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagTwo);
                                break;
                            case 3004:// 长整型时间戳
                                // Stored by saveTagTimestamp as the decimal text of a long, so it
                                // parses straight back.
                                SdkState.tagTimestamp = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagTimestamp);
                                break;
                            case 3003:
                                SdkState.tagThree = cipherToString(encodeValue);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagThree);
                                break;
                            case 3013:
                                // Key 3013 holds an integer as ciphered text; a non-numeric value
                                // throws and is caught for this row only.
                                SdkState.uploadPeriodMinutes = Integer.parseInt(cipherToString(encodeValue));
                                Logger.debug("read upload period minutes from db : " + SdkState.uploadPeriodMinutes);
                                break;
                            case 3007:
                                SdkState.macAddress = cipherToString(encodeValue);
                                Logger.debug("read mac from db :" + SdkState.macAddress);
                                break;
                            case 2003:
                                // Restores the value applyRemoteConfig saved under 2003; a saved
                                // non-numeric string fails here without affecting other rows.
                                SdkState.maxEventCount = Integer.parseInt(value);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.maxEventCount);
                                break;
                            case 1001:
                                SdkState.lastConfigTime = Long.parseLong(value);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic config timestamp, value:" + SdkState.lastConfigTime);
                                break;
                            case 1002:
                                SdkState.dynamicTag = value;
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.dynamicTag);
                                break;
                            case 3008:
                                SdkState.isFirstValue = TextUtils.isEmpty(value) ? "1" : value;
                                Logger.debug("read isFirstBindDevice from db : " + SdkState.isFirstValue);
                                break;
                            case 3019:
                                SdkState.isFirstBindDeviceNew = TextUtils.isEmpty(value) ? System.currentTimeMillis() + "" : value;
                                Logger.debug("read isFirstBindDevice_new from db : " + SdkState.isFirstBindDeviceNew);
                                break;
                            case 3009:
                                SdkState.lastUploadTime = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read uploadEventTimestamp from db : " + SdkState.lastUploadTime);
                                break;
                            case 3011:
                                SdkState.tranDataE2TTimestamp = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read tranDataE2TTimestamp from db : " + SdkState.tranDataE2TTimestamp);
                                break;
                            case 3012:
                                // Both 3012 and 2010 set uploadStrategyType, so the final value
                                // depends on which of the two rows the cursor returns last.
                                SdkState.uploadStrategyType = Integer.parseInt(cipherToString(encodeValue));
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.uploadStrategyType);
                                break;
                            case 2006:
                                SdkState.uploadPeriodOverride = Integer.parseInt(value);
                                Logger.debug("read upload bi interval from db : " + SdkState.uploadPeriodOverride);
                                break;
                            case 2007:
                                SdkState.maxRetryCount = Integer.parseInt(value);
                                Logger.debug("read upload bi event limited max count from db : " + SdkState.maxRetryCount);
                                break;
                            case 2008:
                                SdkState.maxPayloadBytes = Integer.parseInt(value);
                                Logger.debug("read upload bi limited max byte from db : " + SdkState.maxPayloadBytes);
                                break;
                            case 2009:
                                SdkState.maxPageCount = Integer.parseInt(value);
                                Logger.debug("read upload bi limited max count from db : " + SdkState.maxPageCount);
                                break;
                            case 2010:
                                SdkState.uploadStrategyType = Integer.parseInt(value);
                                Logger.debug("read upload bi strategy type from db : " + SdkState.uploadStrategyType);
                                break;
                            case 2011:
                                // Already in milliseconds because applyRemoteConfig multiplied by
                                // 1000 before storing.
                                SdkState.minIntervalMillis = Long.parseLong(value);
                                Logger.debug("read upload bi valid active min time from db : " + SdkState.minIntervalMillis);
                                break;
                            case 2012:
                                SdkState.cacheExpireMillis = Long.parseLong(value);
                                Logger.debug("read upload bi valid active time max from db : " + SdkState.cacheExpireMillis);
                                break;
                            case 3014:
                                SdkState.tagFourteen = Integer.parseInt(cipherToString(encodeValue));
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagFourteen);
                                break;
                            case 3015:
                                SdkState.tagFifteen = cipherToString(encodeValue);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagFifteen);
                                break;
                            case 3016:
                                SdkState.tagSixteen = cipherToString(encodeValue);
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagSixteen);
                                break;
                            case 3017:
                                // Decoded text other than "true" in any case gives false.
                                SdkState.tagSeventeen = Boolean.parseBoolean(cipherToString(encodeValue));
                                Logger.debug("read config from db --- key:" + key + "#"
                                        + "dynamic tag, value:" + SdkState.tagSeventeen);
                                break;
                            case 2013:
                                // The stored text is the normalized "true" or "false" written by
                                // applyRemoteConfig.
                                SdkState.alwaysCollectEnable = Boolean.parseBoolean(value);
                                Logger.debug("read upload always collect enable from db : " + SdkState.alwaysCollectEnable);
                                break;
                            case 2014:
                                SdkState.autoClickTrack = Boolean.parseBoolean(value);
                                Logger.debug("read upload always hook enable from db : " + SdkState.autoClickTrack);
                                break;
                            case 2015:
                                SdkState.hookOverlayEnabled = Boolean.parseBoolean(value);
                                Logger.debug("read init geshu enable from db : " + SdkState.hookOverlayEnabled);
                                break;
                            case 2016:
                                SdkState.autoPageTrack = Boolean.parseBoolean(value);
                                Logger.debug("read page event enable from db : " + SdkState.autoPageTrack);
                                break;
                            case 2017:
                                SdkState.autoUpload = Boolean.parseBoolean(value);
                                Logger.debug("read sdk stat enable from db : " + SdkState.autoUpload);
                                break;
                            case 2018:
                                SdkState.collectAppList = Boolean.parseBoolean(value);
                                Logger.debug("read sdk applist enable from db : " + SdkState.collectAppList);
                                break;
                            case 3018:
                                // Reads the value saveBindInfoTime wrote under 3018.
                                SdkState.lastSessionTime = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read bindInfoTimestamp from db : " + SdkState.lastSessionTime);
                                break;
                            case 3020:
                                SdkState.backgroundFlag = TextUtils.isEmpty(value) ? "0" : value;
                                Logger.debug("read KEY_ISBACKGROUND_START from db : " + SdkState.backgroundFlag);
                                break;
                            case 3006:
                                SdkState.imei = cipherToString(encodeValue);
                                Logger.debug("read imei from db : " + SdkState.imei);
                                break;
                            case 3021:
                                // Unlike the other keys, the cipher output is passed to
                                // PageView.parse, not turned into a string first.
                                SdkState.baseConfs = PageView.parse(cipher(encodeValue));
                                Logger.debug("read baseConfigs from db : " + SdkState.baseConfs);
                                break;
                            case 3022:
                                // Written by saveSdkStartTime and saveSdkEndTime as the decimal
                                // text of a long.
                                SdkState.sdkStartTimestamp = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read sdkStartTimestamp from db : " + SdkState.sdkStartTimestamp);
                                break;
                            case 3023:
                                SdkState.sdkEndTimestamp = Long.parseLong(cipherToString(encodeValue));
                                Logger.debug("read sdkEndTimestamp from db : " + SdkState.sdkEndTimestamp);
                                break;
                            case 4001:
                                SdkState.pageName = cipherToString(encodeValue);
                                Logger.debug("read pageCurrentName from db :" + SdkState.pageName);
                                break;
                            case 4002:
                                SdkState.pageFromName = cipherToString(encodeValue);
                                Logger.debug("read pageFromName from db :" + SdkState.pageFromName);
                                break;
                            case 4003:
                                // 4003 holds the exit time and 4004 the enter time, matching how
                                // savePageInfo writes them.
                                SdkState.pageExitTime = Long.valueOf(cipherToString(encodeValue));
                                Logger.debug("read pageExitTime from db :" + SdkState.pageExitTime);
                                break;
                            case 4004:
                                SdkState.pageEnterTime = Long.valueOf(cipherToString(encodeValue));
                                Logger.debug("read pageEnterTime from db :" + SdkState.pageEnterTime);
                                break;
                            case 4005:
                                SdkState.pageTitle = cipherToString(encodeValue);
                                Logger.debug("read pageTitle from db :" + SdkState.pageTitle);
                                break;
                            case 4006:
                                SdkState.pageWebViewTitle = cipherToString(encodeValue);
                                Logger.debug("read pageWebviewTitle from db :" + SdkState.pageWebViewTitle);
                                break;
                            case 4007:
                                // The exit flag is kept as a string, not parsed.
                                SdkState.pageIsExit = cipherToString(encodeValue);
                                Logger.debug("read pageIsExit from db :" + SdkState.pageIsExit);
                                break;
                        }
                    } catch (Throwable e) {
                        Logger.error(e);
                    }
                } while (cursor.moveToNext());
            }
            // mac not in db: read it from the device and store it
            if (TextUtils.isEmpty(SdkState.macAddress)) {
                // Runs after all rows are read, so a stored MAC wins; it also runs when the table
                // is empty or the query failed before the loop.
                String m = DeviceInfo.getMacAddress(SdkState.appContext);
                if (!TextUtils.isEmpty(m)) {
                    Logger.debug("db mac is null,read new mac : " + m);
                    SdkState.macAddress = m;
                    // Saving it means the next loadAll finds the MAC under 3007 and skips the
                    // device lookup.
                    saveMac(m);
                }
            }
            // imei not in db: read it from the device and store it
            if (TextUtils.isEmpty(SdkState.imei)) {
                // This inner try keeps an IMEI lookup failure local; the MAC lookup above has no
                // inner try, so an exception there reaches the outer catch and skips this block.
                try {
                    String imei = DeviceInfo.getImei(SdkState.appContext);
                    if (!TextUtils.isEmpty(imei)) {
                        SdkState.imei = imei;
                        saveImei(imei);
                        Logger.debug("db imei is null,read new imei : " + imei);
                    }
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            // The cursor is closed in finally on every path, including early failures; a close
            // error is only logged.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Persists whatever SdkState.lastConfigTime holds now, so the caller must update that field
     * first.
     */
    public void saveDynamicTimestamp() {
        storeString(1001, String.valueOf(SdkState.lastConfigTime));
    }

    /**
     * Also reads from SdkState; a null tag is stored as NULL, and loadAll then skips it.
     */
    public void saveDynamicTag() {
        storeString(1002, SdkState.dynamicTag);
    }

    /**
     * data must not be null: getBytes runs before storeBytes, outside its try, so a null throws to
     * the caller.
     */
    public void saveTagOne(String data) {
        storeBytes(3001, cipher(data.getBytes()));
    }

    public void saveTagTwo(String data) {
        storeBytes(3002, cipher(data.getBytes()));
    }

    /**
     * Stores the decimal text of the long, ciphered; loadAll reverses this with cipherToString and
     * Long.parseLong.
     */
    public void saveTagTimestamp(long time) {
        storeBytes(3004,
                cipher(String.valueOf(time).getBytes()));
    }

    /**
     * Saves one page visit under keys 4001 to 4007. The page name and exit flag must be non-null
     * because they are converted outside any try. Empty optional fields delete their rows, so a
     * title from an earlier page is not read back with this one.
     */
    public void savePageInfo(PageEvent pageEvent) {
        storeBytes(4001, cipher(pageEvent.getPageName().getBytes()));
        if (!TextUtils.isEmpty(pageEvent.getFromPage())) {
            storeBytes(4002, cipher(pageEvent.getFromPage().getBytes()));
        } else {
            // Without this delete, loadAll would pair the previous visit's source page with the
            // new page name.
            deleteRecord(4002);
        }
        // The enter time goes to 4004 and the exit time to 4003; loadAll relies on this mapping.
        storeBytes(4004, cipher(String.valueOf(pageEvent.getEnterTime()).getBytes()));
        storeBytes(4003, cipher(String.valueOf(pageEvent.getExitTime()).getBytes()));
        if (!TextUtils.isEmpty(pageEvent.getTitle())) {
            storeBytes(4005, cipher(pageEvent.getTitle().getBytes()));
        } else {
            deleteRecord(4005);
        }
        if (!TextUtils.isEmpty(pageEvent.getWebViewTitle())) {
            storeBytes(4006, cipher(pageEvent.getWebViewTitle().getBytes()));
        } else {
            deleteRecord(4006);
        }
        // A null exit flag throws NullPointerException to the caller after the earlier keys are
        // already written.
        storeBytes(4007, cipher(pageEvent.getExitFlag().getBytes()));

        Logger.debug("page... setPageInfo pageName:" + pageEvent.getPageName() +
                ",from:" + pageEvent.getFromPage() + ",enterTime:" + pageEvent.getEnterTime() +
                ",exitTime:" + pageEvent.getExitTime() + ",title:" +
                pageEvent.getTitle() + ",wvTitle:" + pageEvent.getWebViewTitle() +
                ",isExit:" + pageEvent.getExitFlag());
    }

    /**
     * loadAll reads this back into SdkState.lastUploadTime.
     */
    public void saveUploadEventTime(long uploadEventTimestamp) {
        storeBytes(3009, cipher(String.valueOf(uploadEventTimestamp).getBytes()));
    }

    /**
     * Also called by loadAll when no MAC is stored, so the first device lookup is kept for later
     * starts.
     */
    public void saveMac(String mac) {
        storeBytes(3007, cipher(mac.getBytes()));
    }

    /**
     * Stored as plain text under 3008, unlike most identifiers in this class.
     */
    public void saveIsFirstBindDevice(String data) {
        storeString(3008, data);
    }

    /**
     * Ciphered under 3006; loadAll falls back to DeviceInfo only when no row exists here.
     */
    public void saveImei(String data) {
        storeBytes(3006, cipher(data.getBytes()));
    }

    public void saveTagThree(String data) {
        storeBytes(3003, cipher(data.getBytes()));
    }

    /**
     * The string's bytes are ciphered here, and loadAll hands the cipher output of this row to
     * PageView.parse.
     */
    public void saveBaseConfigs(String data) {
        storeBytes(3021, cipher(data.getBytes()));
    }

    /**
     * Plain text under 3020; loadAll copies it into SdkState.backgroundFlag.
     */
    public void saveBackgroundStart(String data) {
        storeString(3020,data);
    }

    /**
     * Key 3018 is loaded into SdkState.lastSessionTime.
     */
    public void saveBindInfoTime(long time) {
        storeBytes(3018, cipher(String.valueOf(time).getBytes()));
    }

    /**
     * Plain text under 3019; loadAll copies it into SdkState.isFirstBindDeviceNew.
     */
    public void saveIsFirstBindDeviceNew(String data) {
        storeString(3019, data);
    }

    /**
     * Key 3022; loadAll parses it back into SdkState.sdkStartTimestamp.
     */
    public void saveSdkStartTime(long time) {
        storeBytes(3022, cipher(String.valueOf(time).getBytes()));
    }

    /**
     * Key 3023; loadAll parses it back into SdkState.sdkEndTimestamp.
     */
    public void saveSdkEndTime(long time) {
        storeBytes(3023, cipher(String.valueOf(time).getBytes()));
    }
}
