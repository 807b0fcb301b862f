package com.g.gysdk.database;

import com.g.gysdk.core.RuntimeInfo;

/**
 * 数据库 gy.db 中各表的入口
 */
public class ConfigManager {
    private static volatile ConfigManager instance;
    private final RunTimeDao dao;
    private final LogDao logDao;
    private final LoginLogDao loginLogDao;

    private ConfigManager(DBHelper dbHelper) {
        dao = new RunTimeDao(dbHelper);
        logDao = new LogDao(dbHelper);
        loginLogDao = new LoginLogDao(dbHelper);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(DBHelper.getInstance(RuntimeInfo.getAppContext()));
                }
            }
        }
        return instance;
    }

    public RunTimeDao getDao() {
        return dao;
    }

    public LogDao getLogDao() {
        return logDao;
    }

    public LoginLogDao getLoginLogDao() {
        return loginLogDao;
    }
}
