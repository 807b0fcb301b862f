/*
 * Keeps a local queue of records waiting to be uploaded again, in one SQLite table reached through
 * a lazily created singleton. Callers store rows with save, read them back oldest first with
 * loadAll, and remove each handled row by its id with delete. Database errors are caught and
 * logged, so callers get a skipped write or an empty or partial list instead of an exception.
 */
package com.getui.gs.ias.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

/*
 * @ClassName StorageTable
 * @Deion 数据表的创建
 */
public class StorageTable extends BaseTable {

    private static StorageTable INSTANCE;

    private StorageTable() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized StorageTable getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StorageTable();
        }
        return INSTANCE;
    }

    /**
     * 存一条待补传的记录: y 类型, d 内容
     */
    public void save(int type, String data) {
        try {
            ContentValues values = new ContentValues();
            values.put("y", type);
            values.put("d", data);
            db.getWritableDatabase().insert(getTableName(), null, values);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * 所有待补传的记录, 每条为 {_id, y, d}
     */
    public List<Object[]> loadAll() {
        List<Object[]> rows = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ordering by the autoincrement _id returns rows in insertion order; if a read fails
            // partway, the rows already added are still returned.
            cursor = db.getReadableDatabase().rawQuery("select _id, y, d from t order by _id", new String[0]);
            while (cursor.moveToNext()) {
                rows.add(new Object[]{cursor.getLong(0), cursor.getInt(1), cursor.getString(2)});
            }
        } catch (Throwable e) {
            Logger.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    public void delete(long id) {
        try {
            // The id is bound as a string argument, so 42 becomes "42"; an id with no matching row
            // deletes nothing.
            db.getWritableDatabase().delete(getTableName(), "_id=?", new String[]{id + ""});
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    String getTableName() {
        return "t";
    }

    @Override
    String getCreateSql() {
        return "create table if not exists t(_id integer primary key autoincrement, y integer, d text, t text)";
    }
}
