/*
 * Hands out one DaoManager per path string, creating it on first request under the map's lock so
 * concurrent callers get the same instance.
 */
package com.zalbera.service.db;

import com.zalbera.service.db.base.DaoManager;

import java.util.HashMap;
import java.util.Map;

/**
 * DaoManager 工厂：每个数据库文件路径一个 DaoManager（也就是一个数据库连接）。
 */
public final class DaoManagerFactory {

    private static final Map<String, DaoManager> MANAGERS = new HashMap<String, DaoManager>();

    private DaoManagerFactory() {
    }

    /**
     * @param dbFilePath 数据库文件的绝对路径，不存在时连同上级目录一起创建
     */
    public static DaoManager getDaoManger(String dbFilePath) {
        synchronized (MANAGERS) {
            // Keys are compared exactly as given, so two different spellings of one file open two
            // managers.
            DaoManager manager = MANAGERS.get(dbFilePath);
            if (manager == null) {
                manager = new DaoManager(dbFilePath);
                MANAGERS.put(dbFilePath, manager);
            }
            return manager;
        }
    }
}
