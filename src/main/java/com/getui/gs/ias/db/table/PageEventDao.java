/*
 * Stores PageEvent rows in the SQLite table p and reads them back, using the db helper and cipher
 * methods inherited from BaseTable. insertPage passes text fields through cipher, tags each row
 * with the current SdkState channel and version, trims the table to 2000 rows and may notify
 * CoreController. queryPages reads rows for one channel and version pair, such as the pair from
 * getLastChannelAndVersion. readPageEvent turns each cursor row back into a PageEvent carrying its
 * _id, which deleteBatch uses to remove those rows in one transaction.
 */
package com.getui.gs.ias.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gs.ias.core.CoreController;
import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.db.entry.PageEvent;
import com.getui.gs.ias.util.FlagUtil;
import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageEventDao extends BaseTable {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile PageEventDao instance;

    private PageEventDao() {
    }

    /**
     * Builds a PageEvent from the cursor's current row. Columns e, k, p, i and j must exist. A
     * null blob leaves title, webViewTitle or pageName null on the object, but fromPage always
     * ends up set, as an empty string in that case.
     */
    private PageEvent readPageEvent(Cursor cursor) {
        PageEvent pageEvent = new PageEvent();

        // Column 0 is _id because getCreateSql declares it first; as an integer primary key it is
        // SQLite's rowid, so deleteById can match it with rowid=?.
        long rowId = cursor.getLong(0);
        long enterTime = cursor.getLong(cursor.getColumnIndexOrThrow("e"));
        long exitTime = cursor.getLong(cursor.getColumnIndexOrThrow("k"));
        String isExit = cursor.getString(cursor.getColumnIndexOrThrow("p"));
        byte[] pageNameBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("i"));
        byte[] fromPageBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("j"));
        byte[] titleBlob = cursor.getBlob(cursor.getColumnIndex("t"));
        byte[] webViewTitleBlob = cursor.getBlob(cursor.getColumnIndex("w"));
        // q and v are read only for the log line below and are not copied onto the PageEvent.
        String qudao = cursor.getString(cursor.getColumnIndex("q"));
        String version = cursor.getString(cursor.getColumnIndex("v"));
        String title = "";
        String webViewTitle = "";
        String fromPage = "";
        String pageName = "";
        if (null != titleBlob) {
            title = cipherToString(titleBlob);
            pageEvent.setTitle(title);
        }
        if (null != webViewTitleBlob) {
            webViewTitle = cipherToString(webViewTitleBlob);
            pageEvent.setWebViewTitle(webViewTitle);
        }
        // an empty web view title is stored as the text "null"
        if (null != webViewTitleBlob && cipherToString(webViewTitleBlob).equals("null")) {
            pageEvent.setWebViewTitle("");
        }

        // Unlike the web view title, a stored "null" from page is passed through unchanged.
        if (null != fromPageBlob) {
            fromPage = cipherToString(fromPageBlob);
        }
        if (null != pageNameBlob) {
            pageName = cipherToString(pageNameBlob);
            pageEvent.setPageName(pageName);
        }
        pageEvent.setRowId(rowId);
        pageEvent.setEnterTime(enterTime);
        pageEvent.setExitTime(exitTime);
        pageEvent.setFromPage(fromPage);
        pageEvent.setExitFlag(isExit);
        Logger.log("read page event from db,rowId :" + rowId + ",from :" + fromPage + ",pageName : " + pageName + ",title : " + title + ",webview title : " + webViewTitle + ",entertime : " + enterTime + ",exittime : " + exitTime, ",isExit :" + isExit + ",qudao : " + qudao + ",version : " + version);
        return pageEvent;
    }

    /**
     * Errors are logged and swallowed, so one failed delete does not stop the loop in deleteBatch.
     */
    private void deleteById(long id) {
        try {
            db.getWritableDatabase().delete(getTableName(), "rowid=?", new String[]{id + ""});
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    public static PageEventDao getInstance() {
        if (instance == null) {
            synchronized (PageEventDao.class) {
                if (instance == null) {
                    instance = new PageEventDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns up to limit rows whose q and v match the map's "q" and "v" entries. The result is an
     * empty list when nothing matches and null if the query throws.
     */
    public List queryPages(int limit, HashMap<String, String> channelAndVersion) {
        Cursor cursor = null;
        List<PageEvent> list = null;
        try {
            list = new ArrayList<>();
            // The limit is bound as a string argument, e.g. 50 becomes "50".
            cursor = db.getReadableDatabase().rawQuery("select *from " + getTableName() + " where q = ? and v =  ?  limit ?", new String[]{channelAndVersion.get("q"), channelAndVersion.get("v"), limit + ""});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(this.readPageEvent(cursor));
                } while (cursor.moveToNext());
            }
            // Every row is already copied into PageEvent objects, so closing the cursor in finally
            // does not affect the returned list.
            return list;
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }
        return null;
    }

    /**
     * Deletes the count rows with the smallest _id, which under autoincrement are the earliest
     * inserted. The subquery names table p directly, matching getTableName.
     */
    public void deleteOldest(int count) {
        try {
            db.getWritableDatabase().delete(getTableName(), "_id in (select _id from p order by _id ASC limit ?)", new String[]{String.valueOf(count)});
            Logger.debug("--- pageEventDao clearOutTimeData count ---" + count);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Deletes each event by its rowId inside one transaction. An event that was never read from
     * the table keeps rowId 0 and matches no row.
     */
    public void deleteBatch(List<PageEvent> pageEvents)
    {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = this.db.getWritableDatabase();
            writableDatabase.beginTransaction();
            for (PageEvent pageEvent : pageEvents) {
                this.deleteById(pageEvent.getRowId());
            }
            // Marking success lets endTransaction commit the deletes; without it endTransaction
            // rolls them back.
            writableDatabase.setTransactionSuccessful();
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            if (writableDatabase != null) {
                writableDatabase.endTransaction();
            }
        }
    }

    /**
     * Writes one event and returns true only when SQLite reports a positive row id; any exception
     * is logged and yields false. An empty fromPage or webViewTitle is stored as ciphered "null",
     * while an empty pageName or title leaves column i or t as SQL NULL.
     */
    public boolean insertPage(PageEvent pageBean) {
        try {
            ContentValues contentValues = new ContentValues();
            // Enter time is put as its decimal string, while exit time at k is put as a long; both
            // columns are declared text in getCreateSql.
            contentValues.put("e", String.valueOf(pageBean.getEnterTime()));
            String pageName = pageBean.getPageName();

            if (!TextUtils.isEmpty(pageName)) {

                contentValues.put("i", cipher(pageName.getBytes()));
                Logger.debug("page... pageName insert: " + pageName);
            }
            if (!TextUtils.isEmpty(pageBean.getFromPage())) {
                contentValues.put("j", cipher(pageBean.getFromPage().getBytes()));
                Logger.debug("page... from insert: " + pageBean.getFromPage());
            } else {
                contentValues.put("j", cipher("null".getBytes()));
            }
            contentValues.put("k", pageBean.getExitTime());

            String title = pageBean.getTitle();
            if (!TextUtils.isEmpty(title)) {
                contentValues.put("t", cipher(title.getBytes()));
            }
            String webViewTitle = pageBean.getWebViewTitle();

            if (!TextUtils.isEmpty(webViewTitle)) {
                contentValues.put("w", cipher(webViewTitle.getBytes()));
                Logger.debug("page... webview insert: " + webViewTitle);
            } else {
                contentValues.put("w", cipher("null".getBytes()));
            }
            contentValues.put("p", pageBean.getExitFlag());
            // Each row is tagged with the current channel and version, or an empty string when
            // unset, which queryPages later filters on.
            contentValues.put("q", TextUtils.isEmpty(SdkState.installChannel) ? "" : SdkState.installChannel);
            contentValues.put("v", TextUtils.isEmpty(SdkState.versionName) ? "" : SdkState.versionName);
            Logger.debug("page... 上条记录界面的时间间隔为: " + (pageBean.getExitTime() - pageBean.getEnterTime()) + " 毫秒，isExit 字段为: " + pageBean.getExitFlag());
            long insertedRowId = db.getWritableDatabase().insert(getTableName(), null, contentValues);
            if (insertedRowId > 0) {
                // Trimming runs after every successful insert; e.g. 2003 rows leads to
                // deleteOldest(3), leaving 2000.
                int count = this.countPageEvents();
                // keep at most 2000 rows, dropping the oldest
                if (count > 2000) {
                    PageEventDao.getInstance().deleteOldest(count - 2000);
                }
                // CoreController hears of the new row only when FlagUtil.isEnabled is true for the
                // app context; the trim above runs either way.
                if (FlagUtil.isEnabled(SdkState.appContext))
                    CoreController.getInstance().onPageEventInserted();
                return true;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return false;
    }

    @Override
    String getTableName() {
        return "p";
    }

    @Override
    String getCreateSql() {
        // _id comes first so readPageEvent finds it at column 0; every other column, including the
        // ciphered and time columns, is declared text.
        return "create table if not exists " + getTableName() + "(_id integer primary key autoincrement, e text, i text, t text, w text, p text, j text, k text,q text,v text)";
    }

    /**
     * Groups rows by distinct (q, v) pair and takes the last group in the result, returned under
     * keys "q" and "v". An empty table or a query error gives an empty map.
     */
    public HashMap<String, String> getLastChannelAndVersion() {
        Cursor cursor = null;
        HashMap<String, String> channelAndVersionMap = new HashMap<>();
        try {

            cursor = db.getReadableDatabase().rawQuery("SELECT q,v FROM " + getTableName() + " GROUP BY q,v", new String[]{});
            if (cursor != null && cursor.moveToLast()) {
                channelAndVersionMap.put("q", cursor.getString(0));
                channelAndVersionMap.put("v", cursor.getString(1));
            }
            return channelAndVersionMap;
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }
        return channelAndVersionMap;

    }

    /**
     * Returns the row count, or 0 when the query throws; COUNT(*) yields a single row, so
     * moveToLast lands on it.
     */
    public int countPageEvents() {
        Cursor cursor = null;
        try {
            int count = 0;
            cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + getTableName() + " where 1=1", new String[]{});
            if (cursor != null && cursor.moveToLast()) {
                count = cursor.getInt(0);

            }
            return count;
        } catch (Throwable t) {
            Logger.error(t);
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    Logger.error(t);
                }
            }
        }

        return 0;
    }
}
