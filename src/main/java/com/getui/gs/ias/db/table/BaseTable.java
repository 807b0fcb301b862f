/*
 * Base for SQLite table definitions: subclasses supply the table name and create statement, which
 * create and drop run on the database passed in, while the cipher helpers pass bytes through
 * Rc4Cipher.rc4 with one fixed key shared by every table.
 */
package com.getui.gs.ias.db.table;

import android.database.sqlite.SQLiteDatabase;

import com.getui.gs.ias.storage.db.DatabaseHelper;
import com.getui.gs.ias.util.Rc4Cipher;

public abstract class BaseTable {

    protected DatabaseHelper db = DatabaseHelper.getInstance();

    abstract String getTableName();

    protected String buildDropSql() {
        return "drop table if exists " + getTableName();
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(getCreateSql());
    }

    protected byte[] cipher(byte[] data) {
        return Rc4Cipher.rc4(data, "YOUR_DB_CIPHER_KEY");
    }

    protected String cipherToString(byte[] data) {
        // The bytes are decoded with the platform default charset.
        return new String(cipher(data));
    }

    public void drop(SQLiteDatabase db) {
        db.execSQL(buildDropSql());
    }

    abstract String getCreateSql();
}
