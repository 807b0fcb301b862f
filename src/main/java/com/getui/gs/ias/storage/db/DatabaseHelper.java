/*
 * Opens the SQLite file ias.db through one shared SQLiteOpenHelper and builds the SDK's tables in
 * it. onCreate creates the four tables inside one transaction. Any version change, up or down,
 * drops the page event, storage and event tables and runs onCreate again, so their stored rows are
 * lost.
 */
package com.getui.gs.ias.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.db.table.EventTable;
import com.getui.gs.ias.db.table.PageEventDao;
import com.getui.gs.ias.db.table.StatStore;
import com.getui.gs.ias.db.table.StorageTable;
import com.getui.gs.ias.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private static final String DATABASE_NAME = "ias.db";

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * which rebuilds the tables.
     */
    private static final int DATABASE_VERSION = 6;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked lazy creation; SdkState.appContext must already be set, since the first call
     * passes it to the constructor.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(SdkState.appContext);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If any create call throws, setTransactionSuccessful is skipped, so endTransaction
            // rolls back all four creates and the error is only logged.
            db.beginTransaction();

            StatStore.getInstance().create(db);
            PageEventDao.getInstance().create(db);
            EventTable.getInstance().create(db);
            StorageTable.getInstance().create(db);

            Logger.printInfo("DBHelper create tables success!");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.printInfo("DBHelper create tables failed!");
            Logger.error(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, newVersion, oldVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.printInfo("DBHelper drop all tables!");

        // Each drop has its own try, so one failure stops neither the other drops nor the rebuild
        // in onCreate.
        try {
            PageEventDao.getInstance().drop(db);
        } catch (Throwable e) {
            Logger.error(e);
        }

        try {
            StorageTable.getInstance().drop(db);
        } catch (Exception e) {
            Logger.error(e);
        }
        try {
            EventTable.getInstance().drop(db);
        } catch (Exception e) {
            Logger.error(e);
        }
        onCreate(db);
    }
}
