/*
 * Opens one SQLite database at construction and lazily creates each DAO class once, binding it to
 * that database so its table exists before first use.
 */
package com.zalbera.service.db.base;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个数据库文件的 DAO 管理器：每个 DAO 类一个实例，实例创建时建表。
 */
public class DaoManager {

    private final SQLiteDatabase database;
    private final Map<Class<?>, BaseDao<?, ?>> daoMap = new HashMap<Class<?>, BaseDao<?, ?>>();

    /**
     * 打开（或创建）数据库文件，必要时先创建上级目录。
     */
    public DaoManager(String dbFilePath) {
        File parent = new File(dbFilePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
    }

    /**
     * @return daoClass 的唯一实例，绑定本数据库与 entityClass；第一次取得时建表
     */
    @SuppressWarnings("unchecked")
    public synchronized <D extends BaseDao<E, ?>, E> D getDataHelper(Class<D> daoClass, Class<E> entityClass) {
        // Cached by DAO class only, so entityClass matters only on the first call for that class,
        // and later calls get the DAO already bound.
        D dao = (D) daoMap.get(daoClass);
        if (dao == null) {
            try {
                // Needs a no-argument constructor that is reachable without setAccessible.
                dao = daoClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + daoClass.getName(), e);
            }
            dao.bind(database, entityClass);
            daoMap.put(daoClass, dao);
        }
        return dao;
    }
}
