/*
 * Wraps one SQLite file, "gy.db" at schema version 5, behind a lazily created shared instance, and
 * gives callers query, insert, replace, batch insert and delete helpers that work on a whole
 * table. Each public operation opens the readable or writable database, stores it in the shared
 * database field, runs the work inside a transaction and ends that transaction in a finally block
 * through finishTransaction. Errors are logged and swallowed rather than rethrown. Filters go
 * through bound parameters when there is one key and one value; otherwise buildWhereClause joins
 * quoted literals. Creating and rebuilding the schema is handed to three DAO classes, whose create
 * and drop statements run in a fixed order.
 */
package com.g.gysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.g.gysdk.oaid.Logger;

import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Shared by every caller and created once in getInstance.
     */
    private static DBHelper instance = null;
    /**
     * Holds the handle obtained by the most recent public call; each call overwrites it, and close
     * acts only on this handle.
     */
    private SQLiteDatabase database = null;

    private DBHelper(Context context) {
        // The application context keeps the singleton from holding a shorter-lived context; the
        // stored version is compared with 5 to choose between onUpgrade and onDowngrade.
        super(context.getApplicationContext(), "gy.db", null, 5);
    }

    public static DBHelper getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads from both constructing it. Later calls ignore their
        // context argument.
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 拼装delete语句
     *
     * @param tableName   表名
     * @param whereClause where语句
     */
    private String buildDeleteSql(String tableName, String whereClause) {
        StringBuffer buffer = new StringBuffer();
        // For example, table log and clause " id = '1'" give "delete from log where  id = '1'";
        // the clause already starts with a space.
        buffer.append("delete from " + tableName + " where " + whereClause);
        return buffer.toString();
    }

    /**
     * 拼装where语句
     *
     * @param keys       键
     * @param args       值
     * @param valueCount 值含有的条目数量
     */
    private String buildWhereClause(String[] keys, String[] args, int valueCount) {
        StringBuffer buffer = new StringBuffer(" ");
        // With one key, each of the first valueCount values is matched against that key and joined
        // with or, so keys {id} and args {1,2} give " id = '1' or id = '2'".
        if (keys.length == 1) {
            for (int i = 0; i < valueCount; i++) {
                // 单引号转义，避免值破坏语句
                buffer.append(keys[0] + " = '" + String.valueOf(args[i]).replace("'", "''") + "'");
                if (i < valueCount - 1) {
                    buffer.append(" or ");
                }
            }
            return buffer.toString();
        }
        // With several keys, keys[i] is paired with args[i] and joined with and, so {a,b} with
        // {x,y} gives " a = 'x' and b = 'y'"; args needs at least valueCount entries.
        for (int i = 0; i < valueCount; i++) {
            // Single quotes are doubled as in the one-key branch, and String.valueOf turns a null
            // value into the text null.
            buffer.append(keys[i] + " = '" + String.valueOf(args[i]).replace("'", "''") + "'");
            if (i < valueCount - 1) {
                buffer.append(" and ");
            }
        }
        return buffer.toString();
    }

    /**
     * 创建表
     */
    private void createTables(SQLiteDatabase db) {
        // Tables are created in the order run time, log, then login log.
        db.execSQL(RunTimeDao.createTableSql());
        db.execSQL(LogDao.createTableSql());
        db.execSQL(LoginLogDao.createTableSql());
        Logger.info("DBHelper create tables success!");
    }

    /**
     * 删除表
     */
    private void dropTables(SQLiteDatabase db) {
        // Drops the same three tables so that onUpgrade can recreate them with onCreate.
        db.execSQL(RunTimeDao.dropTableSql());
        db.execSQL(LogDao.dropTableSql());
        db.execSQL(LoginLogDao.dropTableSql());
    }

    /**
     * 结束事务
     *
     * @param db SQLiteDatabase
     */
    private void finishTransaction(SQLiteDatabase db) {
        // The null check lets finally blocks call this without knowing whether a handle was
        // obtained.
        if (db != null) {
            db.endTransaction();
        }
    }

    /**
     * 原生Query
     *
     * @param querySql      sql语句
     * @param selectionArgs 参数值
     */
    public Cursor rawQuery(String querySql, String[] selectionArgs) {
        database = getReadableDatabase();
        database.beginTransaction();
        try {
            // If the query throws, the exception is logged and the method falls through to return
            // null.
            return database.rawQuery(querySql, selectionArgs);
        } catch (Throwable e) {
            Logger.log(e);
        } finally {
            finishTransaction(database);
        }
        return null;
    }

    /**
     * 查询
     *
     * @param tableName 表名
     * @param keys      键
     * @param args      值
     * @param columns   列名
     * @param orderBy   排序
     */
    public Cursor query(String tableName, String[] keys, String[] args, String[] columns, String orderBy) {
        Cursor cursor = null;
        database = getReadableDatabase();
        database.beginTransaction();
        try {
            String whereClause;
            // Null keys select every row. One key with one value uses ? binding; every other shape
            // is turned into a literal clause.
            if (keys == null) {
                cursor = database.query(tableName, columns, null, null, null, null, orderBy);
            } else if (keys.length == 1) {
                if (args.length == 1) {
                    cursor = database.query(tableName, columns, keys[0] + " = ? ", args, null, null, orderBy);
                } else {
                    whereClause = buildWhereClause(keys, args, args.length);
                    cursor = database.query(tableName, columns, whereClause, null, null, null, orderBy);
                }
            } else {
                // Here the number of keys, not values, sets how many pairs are built.
                whereClause = buildWhereClause(keys, args, keys.length);
                cursor = database.query(tableName, columns, whereClause, null, null, null, orderBy);
            }
            // Reached only when no branch threw; after an error the cursor stays null and null is
            // returned.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "=================" + tableName + " Query Error!:" + e.toString());
        } finally {
            finishTransaction(database);
        }

        return cursor;
    }

    /**
     * 新增
     *
     * @param tableName 表名
     * @param values    键值对
     */
    public void insert(String tableName, ContentValues values) {
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            database.insert(tableName, null, values);
            database.setTransactionSuccessful();
            Logger.log("GYSDK-DBHelper", "Insert success! table:" + tableName);
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "Insert Error! table:" + tableName);
        } finally {
            finishTransaction(database);
        }
    }

    /**
     * 替换
     *
     * @param tableName 表名
     * @param values    键值对
     */
    public void replace(String tableName, String nullColumnHack, ContentValues values) {
        database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Under SQLite replace semantics, a row that clashes on a unique constraint is deleted
            // and the new one inserted.
            database.replace(tableName, nullColumnHack, values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log(e);
        } finally {
            finishTransaction(database);
        }
    }

    /**
     * 批量新增
     *
     * @param tableName  表名
     * @param valueArray 多个键值对
     */
    public void insertBatch(String tableName, List<ContentValues> valueArray) {
        try {
            Logger.log("GYSDK-DBHelper", "insertBatch:" + tableName + "size:" + valueArray.size());
            database = getWritableDatabase();
            database.beginTransaction();
            // Each row is guarded on its own, so one failing row is logged and skipped while the
            // rest still commit together.
            for (ContentValues values : valueArray) {
                try {
                    database.insert(tableName, null, values);
                } catch (Throwable e) {
                    Logger.log(e);
                }
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "Insert Error! table:" + tableName);
        } finally {
            finishTransaction(database);
        }
    }

    /**
     * 删除
     *
     * @param tableName 表名
     * @param keys      键
     * @param args      值
     */
    public void delete(String tableName, String[] keys, String[] args) {
        database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Uses the same key and value dispatch as query; null keys delete every row in the
            // table.
            if (keys == null) {
                database.delete(tableName, null, null);
                Logger.log("GYSDK-DBHelper", "=================" + tableName + " Delete Success!");
            } else if (keys.length == 1) {
                if (args.length == 1) {
                    database.delete(tableName, keys[0] + " = ?", args);
                    Logger.log("GYSDK-DBHelper", "=================" + tableName + " Delete Success!");
                } else {
                    //创建where语句
                    String whereClause = buildWhereClause(keys, args, args.length);
                    // The values are already quoted inside the clause, so the statement runs
                    // through execSQL with no bound arguments.
                    String deleteSql = buildDeleteSql(tableName, whereClause);
                    database.execSQL(deleteSql);
                    Logger.log("GYSDK-DBHelper", "=================" + tableName + " Delete Success!");
                }
            } else {
                //创建where语句
                String whereClause = buildWhereClause(keys, args, keys.length);
                String deleteSql = buildDeleteSql(tableName, whereClause);
                database.execSQL(deleteSql);
                Logger.log("GYSDK-DBHelper", "=================" + tableName + " Delete Success!");
            }
            // Reached only if no branch threw; otherwise the transaction ends without being marked
            // successful and the delete is rolled back.
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper", "=================" + tableName + " Delete Error!");
        } finally {
            finishTransaction(database);
        }
    }

    @Override
    public void close() {
        try {
            database.close();
        } catch (Throwable e) {
            Logger.log("GYSDK-DBHelper==================", "closeDatabase fail");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If any create statement throws, the transaction ends unsuccessful and none of the
            // three tables is kept.
            db.beginTransaction();
            createTables(db);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.info("DBHelper create tables failed!");
        } finally {
            finishTransaction(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version arguments are swapped, but onUpgrade ignores both, so a downgrade also drops
        // and recreates every table.
        onUpgrade(db, newVersion, oldVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored rows: the three tables are dropped and then
        // rebuilt.
        dropTables(db);
        onCreate(db);
    }
}
