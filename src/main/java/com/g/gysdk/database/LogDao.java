/*
 * Keeps string key and value pairs in a SQLite table named l, encrypting both with the runtime
 * database key on the way in and decrypting values on the way out. The static builders give the
 * create and drop statements for the table. The instance methods work through the DBHelper passed
 * to the constructor, and each of them logs and swallows its exceptions instead of passing them to
 * the caller.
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

public class LogDao extends com.g.gysdk.database.BaseDao {

    public LogDao(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static String dropTableSql() {
        return "DROP TABLE IF EXISTS l";
    }

    private ContentValues buildValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", Crypto.encrypt(key, RuntimeInfo.getDbEncKey()));
        values.put("value", Crypto.encrypt(value, RuntimeInfo.getDbEncKey()));
        return values;
    }

    /**
     * Produces CREATE TABLE IF NOT EXISTS l(key TEXT PRIMARY KEY,value TEXT), with no space before
     * the parenthesis, and logs that text before returning it.
     */
    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS");
        buffer.append(" ");
        buffer.append("l");
        buffer.append("(");
        buffer.append("key");
        buffer.append(" ");
        buffer.append("TEXT");
        buffer.append(" ");
        buffer.append("PRIMARY KEY");
        buffer.append(",");
        buffer.append("value");
        buffer.append(" ");
        buffer.append("TEXT");
        buffer.append(")");
        Logger.log(buffer.toString());
        return buffer.toString();
    }

    public void insert(String key, String value) {
        try {
            dbHelper.insert("l", buildValues(key, value));
        } catch (Exception e) {
            Logger.log("LogDao:insert", e.toString());
        }
    }

    /**
     * Returns only the decrypted value column, in cursor order, and drops the keys. If reading
     * fails part way, the values already decrypted are still returned, so an empty list can mean
     * either no rows or an early failure.
     */
    public List<String> queryValues() {
        List<String> logList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("SELECT * FROM l", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String encValue = cursor.getString(cursor.getColumnIndex("value"));
                    String value = Crypto.decrypt(encValue, RuntimeInfo.getDbEncKey());
                    logList.add(value);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return logList;
    }

    public void clear() {
        try {
            dbHelper.delete("l", null, null);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

}
