/*
 * Acts as an encrypted key-value store over SQLite table r, where both key and value are encrypted
 * with the runtime database key. Reads find a row by encrypting the requested key and matching it
 * against the stored text, so a lookup only matches if the same key encrypts to the same text each
 * time. The int and long puts turn their value into a string and go through putString, while
 * getInt and getString go through queryValue, which turns a missing row or any failure into an
 * empty string. Creating an instance seeds default entries while no version entry can be read.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.g.gysdk.app.cache.CursorUtil;
import com.g.gysdk.config.DefaultValues;
import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.Crypto;
import com.g.gysdk.oaid.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunTimeDao extends BaseDao {

    /**
     * dbHelper has to be assigned before seedDefaults runs, because seeding reads and writes
     * through it.
     */
    public RunTimeDao(DBHelper dbHelper) {
        Logger.log("GYSDK-RunTimeDao", "new RunTimeDao");
        this.dbHelper = dbHelper;
        seedDefaults(DefaultValues.getDefaults());
    }

    public static String dropTableSql() {
        return "DROP TABLE IF EXISTS r";
    }

    /**
     * Seeding happens only while the version entry reads as empty, and it is skipped outright when
     * the encryption key is empty. Otherwise every default pair is encrypted and written in one
     * batch. Unlike the other writers, this step has no try block, so an exception from the batch
     * insert reaches the constructor.
     */
    private void seedDefaults(Map<String, String> itemMap) {
        //尚未写入版本时写入默认值
        if ("".equals(getString("version", ""))) {
            if (TextUtils.isEmpty(RuntimeInfo.getDbEncKey())) {
                return;
            }
            List<ContentValues> list = new ArrayList<>();
            for (Map.Entry<String, String> entry : itemMap.entrySet()) {
                list.add(buildValues(entry.getKey(), entry.getValue()));
            }
            dbHelper.insertBatch("r", list);
        }
    }

    public static String createTableSql() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS");
        buffer.append(" ");
        buffer.append("r");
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

    /**
     * Reads only the first matching row. A missing row, a null cursor or any exception all give an
     * empty string, so callers cannot tell a stored empty value from a missing one.
     */
    private String queryValue(String key) {
        String value = "";
        Cursor cursor = null;
        try {
            cursor = dbHelper.query("r",
                    new String[]{"key"}, new String[]{Crypto.encrypt(key, RuntimeInfo.getDbEncKey())},
                    null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String encValue = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                value = Crypto.decrypt(encValue, RuntimeInfo.getDbEncKey());
            }
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:query", e.toString());
        } finally {
            CursorUtil.close(cursor);
        }
        return value;
    }

    private ContentValues buildValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", Crypto.encrypt(key, RuntimeInfo.getDbEncKey()));
        values.put("value", Crypto.encrypt(value, RuntimeInfo.getDbEncKey()));
        return values;
    }

    public void remove(String key) {
        try {
            dbHelper.delete("r", new String[]{"key"}, new String[]{Crypto.encrypt(key, RuntimeInfo.getDbEncKey())});
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Goes through replace rather than insert, and key is the table's primary key, so writing the
     * same key again is aimed at the existing row instead of adding one beside it.
     */
    public void putString(String key, String value) {
        try {
            dbHelper.replace("r", null, buildValues(key, value));
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * A value that does not parse as an int falls back to the default through the caught
     * exception. For example, a stored "42" gives 42, while "3000000000" written by putLong is out
     * of int range and gives the default.
     */
    public int getInt(String key, int defaultValue) {
        try {
            String value = queryValue(key);
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value);
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:read", e.toString());
            return defaultValue;
        }
    }

    public void store(String key, String value) {
        putString(key, value);
    }

    public String getString(String key, String defaultValue) {
        try {
            String value = queryValue(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            return defaultValue;
        } catch (Exception e) {
            Logger.log("GYSDK-RunTimeDao:read", e.toString());
            return defaultValue;
        }
    }

    /**
     * Decrypts both columns for every row. If a failure happens part way, the pairs gathered so
     * far are returned.
     */
    public Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = dbHelper.rawQuery("SELECT * FROM r", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    map.put(Crypto.decrypt(key, RuntimeInfo.getDbEncKey()),
                            Crypto.decrypt(value, RuntimeInfo.getDbEncKey()));
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        } finally {
            CursorUtil.close(cursor);
        }
        return map;
    }

}
