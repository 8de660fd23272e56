/*
 * Persists download records in table t_downloadInfo and keeps an in-memory list of unfinished
 * ones, which the ID and URL-plus-path lookups check before the database. Until init runs, that
 * list is empty. init reloads every record whose status is not finished, reconciles each stored
 * length with the file on disk, and sorts the list by ID descending. Most writes change both the
 * table and the cached entry, but some touch only one side. The synchronized sections all lock
 * DownloadInfoDao.class, so callers on different threads and instances are serialized.
 */
package com.zalbera.webaischool.services.download.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadStopMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DownloadInfoDao extends BaseDao<DownloadInfo, Long> {
    private final static String TAG = DownloadInfoDao.class.getSimpleName();
    /**
     * Cache of unfinished records. init replaces it with the list returned by its query.
     */
    private List<DownloadInfo> downloadInfoList = Collections.synchronizedList(new ArrayList<DownloadInfo>());
    private DownloadInfoComparator downloadInfoComparator = new DownloadInfoComparator();

    @Override
    protected String createTable() {
        // Each row's filePath must be unique; the id value comes from generateRecordId, not from
        // the database.
        return "create table if not exists  t_downloadInfo (id Integer primary key , url TEXT not null," +
                "filePath TEXT not null, displayName TEXT, status Integer, totalLen Long, currentLen Long," +
                "startTime Long,finishTime Long,userId TEXT, httpTaskType TEXT,priority  Integer," +
                "stopMode Integer,downloadMaxSizeKey TEXT," +
                "unique(filePath))";
    }

    public boolean init() {
        synchronized (DownloadInfoDao.class) {
            downloadInfoList.clear();
            // Finished records stay out of the cache, so lookups for them fall through to the
            // database.
            downloadInfoList = super.query("select * from " + super.getTableName() + " where status !=" + DownloadStatus.finished.getValue(), null, DownloadInfo.class);
            for (DownloadInfo downloadInfo : downloadInfoList) {
                // May write corrections back through updateRecord, which re-enters the same lock.
                updateCurrentLength(downloadInfo);
            }
            Collections.sort(downloadInfoList, downloadInfoComparator);
            Logger.i(TAG, "downloadInfoList = " + downloadInfoList,true);
        }
        return true;
    }

    /**
     * Treats the file size as the true currentLen; File.length returns 0 for a missing file, so a
     * vanished file resets the length to 0. A file larger than totalLen is discarded. For example,
     * with totalLen 4000 and a 5000-byte file, the file is deleted and the record is marked failed
     * with currentLen 0; if the delete fails, the record is still failed but keeps 5000. New
     * records start with totalLen 0, so any bytes on disk before the total is stored trip this
     * check.
     */
    private void updateCurrentLength(DownloadInfo downloadInfo) {
        boolean needUpdate = false;
        File file = new File(downloadInfo.getFilePath());
        Long fileCurrentSize = file.length();
        if (fileCurrentSize.longValue() != downloadInfo.getCurrentLen()) {
            downloadInfo.setCurrentLen(fileCurrentSize);
            needUpdate = true;
        }
        if (fileCurrentSize > downloadInfo.getTotalLen()) {
            boolean isDeleted = FileUtil.deleteFile(file);
            if (isDeleted) {
                downloadInfo.setCurrentLen(0L);
                downloadInfo.setStatus(DownloadStatus.failed.getValue());
                needUpdate = true;
            } else {
                downloadInfo.setStatus(DownloadStatus.failed.getValue());
                needUpdate = true;
            }
        }
        if (needUpdate) {
            updateRecord(downloadInfo);
        }
    }

    /**
     * Writes record's values to the row with the same ID. Only on success is the cached entry
     * replaced by this same object. Errors are logged and yield 0, leaving the cache unchanged. A
     * record absent from the cache is only written to the table.
     */
    public int updateRecord(DownloadInfo record) {
        int updateCount = 0;
        DownloadInfo where = new DownloadInfo();
        where.setId(record.getId());
        synchronized (DownloadInfoDao.class) {
            try {
                updateCount = super.update(record, where);
            } catch (Throwable t) {
                Logger.e(TAG, t.getLocalizedMessage(), t);
            }
            if (updateCount > 0) {
                for (int i = 0; i < downloadInfoList.size(); i++){
                    // IDs are compared as int values because == on two Integer objects would
                    // compare references.
                    if (downloadInfoList.get(i).getId().intValue() == record.getId().intValue()) {
                        downloadInfoList.set(i, record);
                        break;
                    }
                }
            }
        }
        return updateCount;
    }

    /**
     * Checks the cache first, then queries the database by ID, and returns null when neither has
     * it. A row found only in the database is not added to the cache.
     */
    public DownloadInfo findRecordById(int id) {
        DownloadInfo downloadInfo;
        synchronized (DownloadInfoDao.class) {
            for (DownloadInfo row : downloadInfoList) {
                if (row.getId() == id) {
                    return row;
                }
            }

            DownloadInfo where = new DownloadInfo();
            where.setId(id);
            List<DownloadInfo> rows = super.query(where, DownloadInfo.class, null, null, null);
            if (rows.size() > 0) {
                downloadInfo = rows.get(0);
            } else {
                downloadInfo = null;
            }
        }
        return downloadInfo;
    }

    /**
     * Matches on URL and file path together, in the same cache-then-database order. Calls from
     * addRecrod re-enter the lock they already hold.
     */
    public DownloadInfo findRecord(String url, String filePath) {
        DownloadInfo downloadInfo;
        synchronized (DownloadInfoDao.class) {
            for (DownloadInfo row : downloadInfoList) {
                if (row.getUrl().equals(url) && row.getFilePath().equals(filePath)) {
                    return row;
                }
            }

            DownloadInfo where = new DownloadInfo();
            where.setUrl(url);
            where.setFilePath(filePath);
            List<DownloadInfo> rows = super.query(where, DownloadInfo.class, null, null, null);
            if (rows.size() > 0) {
                downloadInfo = rows.get(0);
            } else {
                downloadInfo = null;
            }
        }
        return downloadInfo;
    }

    /**
     * Queries the database only, so finished records are included; the unique filePath constraint
     * allows at most one row.
     */
    public List<DownloadInfo> findRecord(String filePath) {
        List<DownloadInfo> rows;
        synchronized (DownloadInfoDao.class) {
            DownloadInfo where = new DownloadInfo();
            where.setFilePath(filePath);
            rows = super.query(where, DownloadInfo.class, null, null, null);
        }
        return rows;
    }

    /**
     * Writes the new length for the ID to the table, then to the cached entry if there is one.
     */
    public void updateCurrentLen(int id, Long currentLen) {
        synchronized (DownloadInfoDao.class) {
            DownloadInfo updateValues = new DownloadInfo();
            updateValues.setCurrentLen(currentLen);

            DownloadInfo where = new DownloadInfo();
            where.setId(id);

            super.update(updateValues, where);
            for (DownloadInfo row : downloadInfoList) {
                if (row.getId() == id) {
                    row.setCurrentLen(currentLen);
                    break;
                }
            }
        }
    }

    //内存记录更新
    public void updateMemeryCurrentLen(int id, Long currentLen) {
        synchronized (DownloadInfoDao.class) {
            for (DownloadInfo row : downloadInfoList) {
                if (row.getId() == id) {
                    row.setCurrentLen(currentLen);
                    break;
                }
            }
        }
    }

    /**
     * Returns the table's max(id) plus one, so an empty table gives 1 and a max of 7 gives 8.
     * addRecrod calls it under its lock, so no other add runs between this read and the insert.
     */
    private Integer generateRecordId() {
        int maxId = 0;
        String sql = "select max(id) as maxValue from " + super.getTableName();
        synchronized (DownloadInfoDao.class) {
            List<Map<String, Object>> rows = super.query(sql, (String[]) null);
            Object value = rows.get(0).get("maxValue");
            if (value != null) {
                maxId = Integer.parseInt(String.valueOf(value));
            }
        }
        return maxId + 1;
    }

    /**
     * 添加下载记录
     *
     * @param url           下载地址
     * @param filePath      文件保存路径
     * @param displayName   展示名称
     * @param taskType      任务类型
     * @param priority      优先级
     * @return 下载ID
     */
    public int addRecrod(String url, String filePath, String displayName, String taskType, int priority, String downloadFileSizeKey) {
        synchronized (DownloadInfoDao.class) {
            Integer downloadId;
            // An existing record with the same URL and path makes this return -1 instead of a new
            // ID.
            DownloadInfo downloadInfo = findRecord(url, filePath);
            if (downloadInfo == null) {
                DownloadInfo record = new DownloadInfo();
                record.setId(generateRecordId());
                record.setUrl(url);
                record.setFilePath(filePath);
                record.setDisplayName(displayName);
                record.setHttpTaskType(taskType);

                // New records start waiting, with zero lengths and auto stop mode, which
                // findAllAutoCancelRecords selects.
                record.setStatus(DownloadStatus.waitting.getValue());
                record.setTotalLen(0L);
                record.setCurrentLen(0L);
                record.setStartTime(System.currentTimeMillis());
                record.setFinishTime(0L); //表示未完成
                record.setPriority(priority);
                record.setStopMode(DownloadStopMode.auto.getValue());
                record.setDownloadMaxSizeKey(downloadFileSizeKey);

                super.insert(record);
                // Appended at the end, so the cache is no longer in descending ID order until init
                // runs again.
                downloadInfoList.add(record);
                downloadId = record.getId();
            } else {
                //要下载的文件信息已存在，则告知错误，不再下载
                downloadId = -1;
            }

            return downloadId;
        }
    }

    /**
     * 移除下载记录，文件不删除，删除后不能断点续传
     *
     * @param downloadId 下载ID
     * @return Boolean
     */
    public boolean removeRecord(int downloadId) {
        DownloadInfo downloadRecord = new DownloadInfo();
        downloadRecord.setId(downloadId);
        synchronized (DownloadInfoDao.class) {
            // Deletes the row and the cached entry by ID, and returns true even if nothing
            // matched.
            super.delete(downloadRecord);
            for (int i = 0; i < downloadInfoList.size(); i++) {
                if (downloadInfoList.get(i).getId() == downloadId) {
                    downloadInfoList.remove(i);
                    break;
                }
            }
        }
        return true;
    }

    //从内存删除列表
    public boolean removeRecordFromMemery(int downloadId) {
        synchronized (DownloadInfoDao.class) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                if (downloadInfoList.get(i).getId() == downloadId) {
                    downloadInfoList.remove(i);
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Returns the live cache rather than a copy, so changes on either side are seen by the other.
     */
    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /**
     * Copies the cached records that are not failed and have auto stop mode, sorted by ID
     * descending; changing the copy leaves the cache intact.
     */
    public List<DownloadInfo> findAllAutoCancelRecords() {
        List<DownloadInfo> allInfos = new ArrayList<DownloadInfo>();
        synchronized (DownloadInfoDao.class) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                DownloadInfo downloadInfo = downloadInfoList.get(i);
                if (!(downloadInfo.getStatus() == DownloadStatus.failed.getValue()) && (downloadInfo.getStopMode() == DownloadStopMode.auto.getValue())) {
                    allInfos.add(downloadInfo);
                }
            }
        }
        if (!allInfos.isEmpty()) {
            Collections.sort(allInfos, downloadInfoComparator);
        }
        return allInfos;
    }

    /**
     * Reads every row from the database, finished ones included, highest ID first, without taking
     * the lock.
     */
    public List<DownloadInfo> getAllDownInfos() {
        DownloadInfo where = new DownloadInfo();
        List<DownloadInfo> downloadInfoList = query(where, DownloadInfo.class, "id desc", null, null);
        return downloadInfoList;
    }

    class DownloadInfoComparator implements java.util.Comparator<DownloadInfo> {

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            // Sorts by descending ID: for IDs 3 and 5 this returns 2, so 5 comes first.
            return rhs.getId() - lhs.getId();
        }
    }
}
