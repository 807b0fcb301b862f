package com.g.gysdk.database;

public abstract class BaseDao {
    protected DBHelper dbHelper;
}
