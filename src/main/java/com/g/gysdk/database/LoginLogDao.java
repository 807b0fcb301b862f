/*
 * Stores login log entries in a SQLite table p, where each row has an auto-incremented id in
 * column a, the encrypted log text in b and a plain millisecond time in c. insert writes one row,
 * and queryAll reads every row back into LoginLogRecord objects with the text decrypted.
 * deleteById removes a row by the id those records expose. LoginLogRecord can itself tell whether
 * its entry is older than seven days, which lets a caller read all rows, test each one and delete
 * expired entries by id.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.g.gysdk.app.cache.CursorUtil;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.Crypto;
import com.g.gysdk.oaid.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginLogDao extends BaseDao {

    public LoginLogDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static String dropTableSql() {
        return "DROP TABLE IF EXISTS p";
    }

    /**
     * Only the log text is encrypted. The time stays a plain integer, and the id column is left
     * out so that the database assigns it.
     */
    private ContentValues buildValues(String log, long time) {
        ContentValues values = new ContentValues();
        values.put("b", Crypto.encrypt(log, RuntimeInfo.getDbEncKey()));
        values.put("c", time);
        return values;
    }

    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS");
        buffer.append(" ");
        buffer.append("p");
        buffer.append("(");
        buffer.append("a");
        buffer.append(" ");
        buffer.append("INTEGER");
        buffer.append(" ");
        buffer.append("PRIMARY KEY");
        buffer.append(" ");
        buffer.append("AUTOINCREMENT");
        buffer.append(",");
        buffer.append("b");
        buffer.append(" ");
        buffer.append("TEXT");
        buffer.append(",");
        buffer.append("c");
        buffer.append(" ");
        buffer.append("INTEGER");
        buffer.append(")");
        Logger.log(buffer.toString());
        return buffer.toString();
    }

    /**
     * The id is turned into a string and matched against column a. A failure is logged, not
     * thrown.
     */
    public void deleteById(long id) {
        try {
            dbHelper.delete("p", new String[]{"a"}, new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void insert(String log, long time) {
        try {
            dbHelper.insert("p", buildValues(log, time));
        } catch (Exception e) {
            Logger.log("ELoginLogDao:insert", e.toString());
        }
    }

    /**
     * Each row becomes a new LoginLogRecord whose private fields are set directly, which works
     * because it is a nested class. Rows read before a failure stay in the returned list.
     */
    public List<LoginLogRecord> queryAll() {
        List<LoginLogRecord> loginLogRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("SELECT * FROM p", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("a"));
                    String encLog = cursor.getString(cursor.getColumnIndex("b"));
                    long time = cursor.getLong(cursor.getColumnIndex("c"));
                    String log = Crypto.decrypt(encLog, RuntimeInfo.getDbEncKey());
                    LoginLogRecord loginLogRecord = new LoginLogRecord();
                    loginLogRecord.id = id;
                    loginLogRecord.log = log;
                    loginLogRecord.time = time;
                    loginLogRecords.add(loginLogRecord);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return loginLogRecords;
    }

    public static class LoginLogRecord {

        private long id;

        private String log;

        private long time;

        /**
         * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. This is small enough
         * to compute in int arithmetic before it is widened to long.
         */
        private static long EXPIRY_MILLIS = 7 * 24 * 60 * 60 * 1000;

        /**
         * True once the current time passes the stored time plus seven days. For example, a record
         * with time 1,000 counts as expired once now exceeds 604,801,000.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > (time + EXPIRY_MILLIS);
        }

        public long getId() {
            return id;
        }

        public String getLog() {
            return log;
        }

        @Override
        public String toString() {
            return "Bean{" +
                    "id=" + id +
                    ", log='" + log + '\'' +
                    ", time=" + time +
                    '}';
        }
    }

}
