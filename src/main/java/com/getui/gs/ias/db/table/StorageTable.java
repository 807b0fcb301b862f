package com.getui.gs.ias.db.table;

/*
 * @ClassName StorageTable
 * @Deion 数据表的创建
 */
public class StorageTable extends BaseTable {

    private static StorageTable INSTANCE;

    private StorageTable() {

    }

    public static synchronized StorageTable getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StorageTable();
        }
        return INSTANCE;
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
