/*
 * Stores download task rows that link a task ID to download IDs held as strings, each row with its
 * own download status. Each inherited insert, delete, update, count and query is overridden only
 * to wrap the base call in a lock on DownloadTaskInfoDao.class. The helper methods go through
 * these overrides, so their database access is serialized across threads and instances. This lock
 * is separate from the one DownloadInfoDao uses.
 */
package com.zalbera.webaischool.services.download.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.services.download.entity.DownloadTaskDb;

import java.util.List;
import java.util.Map;

public class DownloadTaskInfoDao extends BaseDao<DownloadTaskDb, Long> {
    private static final String TAG = DownloadTaskInfoDao.class.getSimpleName();

    /**
     * Returns the largest taskId, not the next one: 0 when the table is empty because max is null,
     * and 1 if the query returns no rows at all.
     */
    public Integer getMaxTaskId() {
        String sql = "select max(taskId) as maxTaskId from " + super.getTableName();
        List<Map<String, Object>> rows = query(sql, (String[]) null);
        Integer maxId = 0;
        if (!rows.isEmpty()) {
            Object oMaxId = rows.get(0).get("maxTaskId");
            if (oMaxId == null) {
                maxId = 0;
            } else {
                maxId = Integer.valueOf(oMaxId.toString());
            }

        } else {
            Logger.d(TAG, "resultList is empty.",false);
            maxId = 1;
        }
        return maxId;
    }


    /**
     * Sets downloadStatus on every row with the given download ID and returns how many rows
     * changed.
     */
    public int update(String downloadid, String downloadStatus) {
        int result = 0;
        DownloadTaskDb updateData = new DownloadTaskDb();
        updateData.setDownloadStatus(downloadStatus);

        DownloadTaskDb where = new DownloadTaskDb();
        where.setDownloadId(downloadid);
        result = update(updateData, where);
        return result;
    }

    public List<DownloadTaskDb> queryByTaskId(Integer taskid) {
        DownloadTaskDb whereEntity = new DownloadTaskDb();
        whereEntity.setTaskId(taskid);
        List<DownloadTaskDb> entityList = query(whereEntity, DownloadTaskDb.class);
        return entityList;
    }

    public List<DownloadTaskDb> queryByDownloadId(Integer downloadid) {
        DownloadTaskDb whereEntity = new DownloadTaskDb();
        // downloadId is stored as a string, so the int is converted before matching.
        whereEntity.setDownloadId(String.valueOf(downloadid));
        List<DownloadTaskDb> entityList = query(whereEntity, DownloadTaskDb.class);
        return entityList;
    }

    public List<DownloadTaskDb> queryByDownloadErrorList() {
        // Selects every row whose downloadStatus differs from 5.
        String sql="select * from "+getTableName()+" where downloadStatus != 5";
        List<DownloadTaskDb> entityList=query(sql, null, DownloadTaskDb.class);
        return entityList;

    }

    @Override
    public Long insert(DownloadTaskDb entity) {
        // Every override from here on follows this pattern: the base call runs inside the
        // class-level lock, and its result is returned unchanged.
        synchronized (DownloadTaskInfoDao.class) {
            return super.insert(entity);
        }
    }

    @Override
    public int delete(DownloadTaskDb entity) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.delete(entity);
        }
    }

    @Override
    public int update(DownloadTaskDb entity, DownloadTaskDb where) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.update(entity, where);
        }
    }

    @Override
    public List<DownloadTaskDb> query(DownloadTaskDb entity, Class<DownloadTaskDb> clazz) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(entity, clazz);
        }
    }

    @Override
    public Long queryCount(DownloadTaskDb entity) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.queryCount(entity);
        }
    }

    @Override
    public List<DownloadTaskDb> query(String sql, String[] args, Class<DownloadTaskDb> clazz) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(sql, args, clazz);
        }
    }

    @Override
    public List<Map<String, Object>> query(String sql, String[] args) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(sql, args);
        }
    }
}
