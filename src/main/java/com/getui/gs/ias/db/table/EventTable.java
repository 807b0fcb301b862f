/*
 * Stores analytics events in a SQLite table named "e" and hands them back for batch reporting.
 * insertEvent writes a row, passing the event id, JSON payload and data through cipher. It also
 * tags the row with the current install channel, version and an in-report flag in column g. After
 * most inserts it trims the backlog to about 2000 rows and may ask CoreController to report.
 * loadEvents reads a bounded batch for one channel and version pair, decoding fields with
 * cipherToString. Rows are later removed by id or begin time, or returned to pending by
 * releaseEvents, which clears g.
 */
package com.getui.gs.ias.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.getui.gs.ias.core.CoreController;
import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EventTable extends BaseTable {

    private static EventTable instance;

    private EventTable() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * object.
     */
    public synchronized static EventTable getInstance() {
        if (instance == null) {
            instance = new EventTable();
        }
        return instance;
    }

    /**
     * Returns true only when the insert produced a row id above zero; any exception is logged and
     * reported as false, and nothing is written while SdkState.saveEnabled is off. isReport is
     * stored in g as "1" or "0".
     */
    public boolean insertEvent(Event event, boolean isReport) {
        try {
            // 停止运行
            if (!SdkState.saveEnabled) {
                return false;
            }
            String eventId = event.getEventId();
            long beginTime = event.getBeginTime();
            long endTime = event.getEndTime();
            int type = event.getType();
            JSONObject jsonObject = event.getJsonObject();
            String data = event.getData();
            int category = event.getCategory();
            // Type 1 keeps category 1 and folds every other category to 0, e.g. type 1 with
            // category 5 is saved with category 0.
            if (type == 1 && category != 1) {
                category = 0;
            }

            ContentValues cv = new ContentValues();
            // Empty strings, non-positive times and -1 values are left out of the ContentValues,
            // so those columns stay NULL in the row.
            if (!TextUtils.isEmpty(eventId)) {
                cv.put("i", cipher(eventId.getBytes()));
            }
            if (beginTime > 0) {
                cv.put("b", beginTime);
            }
            if (endTime > 0) {
                cv.put("e", endTime);
            }
            if (type != -1) {
                cv.put("y", type);
            }
            if (category != -1) {
                cv.put("c", category);
            }
            if (jsonObject != null) {
                cv.put("p", cipher(jsonObject.toString().getBytes()));
            }
            if (!TextUtils.isEmpty(data)) {
                cv.put("d", cipher(data.getBytes()));
            }
            // Channel and version are stored as empty strings rather than null, so the row can
            // still be matched by the q = ? and v = ? filter in loadEvents.
            cv.put("q", TextUtils.isEmpty(SdkState.installChannel) ? "" : SdkState.installChannel);
            cv.put("v", TextUtils.isEmpty(SdkState.versionName) ? "" : SdkState.versionName);

            cv.put("g", isReport ? "1" : "0");
            Logger.printInfo("save channelId: " + SdkState.installChannel + " and versionName: " + SdkState.versionName);
            // 储存到db文件
            long result = db.getWritableDatabase().insert(getTableName(), null, cv);

            if (type == 13 || type == 15 || type == 14) {
                // 这些类型不触发上传
                return result > 0;
            }
            // 超过 2000 条时删除最早的记录
            if (result > 0) {
                // Counts only rows that loadEvents could pick, so rows flagged as in report and
                // younger than 10 seconds are not counted.
                int count = countPending();

                // Example: 2005 pending rows removes the 5 lowest _id rows, and exactly 2000
                // removes none. deleteOldest picks by _id whatever the value of g.
                if (count >= 2000) {
                    EventTable.getInstance().deleteOldest(count - 2000);
                }

                // Reporting is started only when FlagUtil allows it for the app context; otherwise
                // the row simply waits in the table.
                if (FlagUtil.isEnabled(SdkState.appContext))
                    CoreController.getInstance().reportEvents();
            }

            return result > 0;
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Sets g back to "0" for every row whose b equals beginTime, so loadEvents can pick those rows
     * again at once instead of waiting out the 10 second window.
     */
    public void releaseEvents(long beginTime) {
        try {
            db.getWritableDatabase().execSQL("UPDATE " + getTableName() + " SET g = ? WHERE b = ?", new String[]{"0", String.valueOf(beginTime)});
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * params must map "q" and "v" to the channel and version to match, and at most
     * SdkState.maxBatchReportCount rows come back. On a query error the list gathered so far is
     * returned, and the cursor is closed in every case.
     */
    public List loadEvents(HashMap params) {
        List result = null;
        Cursor cursor = null;
        try {
            result = new ArrayList();

            // A row with g = "1" is skipped unless its b is more than 10000 ms before now, e.g.
            // with now = 50000 a flagged row with b = 45000 is skipped but one with b = 39000 is
            // returned.
            long curTime = System.currentTimeMillis();
            String qudao = (String) params.get("q");
            String version = (String) params.get("v");
            // 上报中的事件 10 秒内不再读取
            cursor = db.getReadableDatabase().rawQuery("select *from " + getTableName() + " where " +
                    "q = ? and v = ? and " + "((g != ?) or (b < " + (curTime - 10000) + ")) limit ?",
                    new String[]{qudao, version, "1", String.valueOf(SdkState.maxBatchReportCount)});

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Event event = new Event();

                    // These cursor indexes follow the column order in getCreateSql: _id, i, b, e,
                    // y, p, d, c, q, v.
                    int index = cursor.getInt(0);
                    byte[] eventIdBytes = cursor.getBlob(1);
                    long beginTime = cursor.getLong(2);
                    long endTime = cursor.getLong(3);
                    int type = cursor.getInt(4);
                    byte[] jsonObjectBytes = cursor.getBlob(5);
                    byte[] dataBytes = cursor.getBlob(6);
                    int category = cursor.getInt(7);
                    String channel = cursor.getString(8);
                    String version_per_event = cursor.getString(9);

                    if (index != -1) {
                        event.setId(index);
                    }
                    if (eventIdBytes != null) {
                        event.setEventId(cipherToString(eventIdBytes));
                    }
                    if (beginTime > 0) {
                        event.setBeginTime(beginTime);
                    }
                    if (endTime > 0) {
                        event.setEndTime(endTime);
                    }
                    if (type != -1) {
                        event.setType(type);
                    }
                    if (category != -1) {
                        event.setCategory(category);
                    }
                    // A payload that fails to parse as JSON is logged, and the event is still
                    // added without it.
                    if (jsonObjectBytes != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(cipherToString(jsonObjectBytes));
                            event.setJsonObject(jsonObject);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    if (dataBytes != null) {
                        event.setData(cipherToString(dataBytes));
                    }

                    if (channel != null) {
                        event.setQudao(channel);
                    }

                    if (version_per_event != null) {
                        event.setVersion(version_per_event);
                    }

                    result.add(event);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        }

        return result;
    }

    /**
     * Applies the same pending rule as loadEvents, but across all channels and versions; returns 0
     * on any error.
     */
    public int countPending() {
        Cursor cursor = null;
        try {
            int count = 0;
            long curTime = System.currentTimeMillis();
            cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName() + " where ((" +
                    "g != ?) or (b < " + (curTime - 10000) + ")) ", new String[]{"1"});

            if (cursor != null && cursor.moveToLast()) {
                count = cursor.getInt(0);
            }

            return count;
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        }

        return 0;
    }

    /**
     * Deletes every row whose b equals beginTime; returns false only if the delete throws.
     */
    public boolean deleteByBeginTime(long beginTime) {
        try {
            // "b ="  beginTime 判断
            db.getWritableDatabase().delete(getTableName(), "b IN (" + beginTime + ")", new String[]{});
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return true;
    }

    /**
     * ids must hold Integer values, which are joined into a comma list, e.g. [3, 7] becomes "_id
     * IN (3,7)". An empty list leaves an empty string, so the substring call throws and false is
     * returned.
     */
    public boolean deleteByIds(List ids) {
        try {
            StringBuilder idStr = new StringBuilder();
            Iterator ite = ids.iterator();

            while (ite.hasNext()) {
                int id = (Integer) ite.next();

                idStr.append(id);
                idStr.append(",");
            }

            String idStrTemp = idStr.toString().substring(0, idStr.toString().length() - 1);

            db.getWritableDatabase().delete(getTableName(), "_id IN (" + idStrTemp + ")", new String[]{});
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }

        return true;
    }

    /**
     * 删除最早的 count 条记录
     *
     * @param count
     */
    public void deleteOldest(int count) {
        try {
            // The subquery orders by _id ascending, so the rows inserted first are deleted; a
            // count of 0 deletes nothing.
            db.getWritableDatabase().delete(getTableName(), "_id in (select _id from " +
                    getTableName() + " order by _id ASC limit ?)", new String[]{String.valueOf(count)});
            Logger.printInfo("--- count count count ---");
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Groups rows by channel and version but keeps only the last group the cursor returns; with an
     * empty table the map stays empty.
     */
    public HashMap getChannelVersions() {
        HashMap params = new HashMap();
        Cursor cursor = null;
        try {
            cursor = db.getReadableDatabase().rawQuery("SELECT q,v FROM " + getTableName() + " GROUP BY q,v", new String[]{});

            if (cursor != null && cursor.moveToLast()) {
                params.put("q", cursor.getString(0));
                params.put("v", cursor.getString(1));
            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    Logger.error(e);
                }
            }
        }

        return params;
    }

    @Override
    String getTableName() {
        return "e";
    }

    @Override
    String getCreateSql() {
        // The column order built here fixes the cursor indexes that loadEvents reads by position.
        StringBuilder sb = new StringBuilder();

        sb.append("create table if not exists ");
        sb.append("e");
        sb.append("(");
        sb.append("_id");
        sb.append(" integer primary key autoincrement, ");
        sb.append("i");
        sb.append(" text, ");
        sb.append("b");
        sb.append(" text, ");
        sb.append("e");
        sb.append(" text, ");
        sb.append("y");
        sb.append(" integer, ");
        sb.append("p");
        sb.append(" text, ");
        sb.append("d");
        sb.append(" text,");
        sb.append("c");
        sb.append(" text, ");
        sb.append("q");
        sb.append(" text, ");
        sb.append("v");
        sb.append(" text,");
        sb.append("ex");
        sb.append(" text,");
        sb.append("g");
        sb.append(" text)");

        return sb.toString();
    }

}
