/*
 * Groups single file downloads into numbered tasks on top of IDownloadManager. download takes the
 * next task id under a class-wide lock, starts each item, writes one DownloadTaskDb row per
 * accepted item and records that item's download id as pending in memory. The listener added in
 * the constructor turns finish and error events into row status updates. Once a task has no
 * pending ids left, the listener calls that task's callback once, reporting success only when none
 * of its rows is stored as failed, and then drops the callback. resume, reDownload and remove work
 * on the stored rows of one task.
 */
package com.zalbera.webaischool.services.download.service;

import android.annotation.SuppressLint;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IDownloadTaskCallable;
import com.zalbera.webaischool.services.download.callable.IReDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IRemoveDownloadTaskCallable;
import com.zalbera.webaischool.services.download.dao.DownloadTaskInfoDao;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadTaskDb;
import com.zalbera.webaischool.services.download.entity.DownloadTaskInfo;
import com.zalbera.webaischool.services.download.entity.TaskItemInfo;
import com.zalbera.webaischool.services.download.interfaces.IDownloadManager;
import com.zalbera.webaischool.services.download.interfaces.IDownloadTaskManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载文件task
 */
public class DownloadTaskManagerImpl implements IDownloadTaskManager {
    private static final String TAG = DownloadTaskManagerImpl.class.getSimpleName();
    /**
     * Holds the download ids, as strings, that this manager watches, and the listener ignores
     * events for any other id. The listener holds this set's lock while it takes the taskMap and
     * downloadTaskCallableMap locks, and other code takes them one at a time, so keep that order
     * if more nesting is added.
     */
    private Set<String> downloadIdSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Maps a task id to the download ids of that task still pending. An empty or absent set means
     * the task has finished running.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Set<String>> taskMap = Collections.synchronizedMap(new HashMap<Integer, Set<String>>());
    /**
     * Holds task callbacks keyed by the task id as a string. An entry is removed after it has been
     * called once.
     */
    private Map<String, IDownloadTaskCallable> downloadTaskCallableMap = Collections
            .synchronizedMap(new HashMap<String, IDownloadTaskCallable>());
    private IDownloadManager downloadService;
    private DownloadTaskInfoDao downloadTaskInfoDao;

    /**
     * Registered with the download service. Only onDownloadSuccess and onDownloadError change
     * state; the other events are ignored.
     */
    private IDownloadCallable downloadCallable = new IDownloadCallable() {

        @Override
        public void onDownloadSuccess(int downloadId) {
            synchronized (downloadIdSet) {
                // Handles only ids started by this manager or reloaded in initData. Because the
                // whole path runs under the downloadIdSet lock, two success events for one id
                // cannot both pass this check.
                if (downloadIdSet.contains(String.valueOf(downloadId))) {
                    downloadTaskInfoDao.update(String.valueOf(downloadId), String.valueOf(DownloadStatus.finished
                            .getValue()));
                    downloadIdSet.remove(String.valueOf(downloadId));
                    // Takes the id out of every task's pending set before the checks below, so the
                    // last item to finish leaves its task's set empty.
                    removeItemFromTaskMap(String.valueOf(downloadId));
                    // Checks every task row that shares this download id, since one download can
                    // belong to several tasks. Example: task 4 has pending ids {"7","9"}. When 9
                    // finishes, the set becomes {"7"} and nothing is reported; when 7 finishes,
                    // the set is empty and task 4's callback fires.
                    List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadId(downloadId);
                    for(DownloadTaskDb item : downloadTaskList){
                        if(checkTaskExecuteFinish(item.getTaskId())){
                            synchronized (downloadTaskCallableMap) {
                                IDownloadTaskCallable downloadTaskCallable = downloadTaskCallableMap.get(String.valueOf(item.getTaskId()));
                                if(downloadTaskCallable != null){
                                    // Reports success only if no row of the task is stored as
                                    // failed, so one failed item turns the whole task into a
                                    // failure with a null code and message.
                                    if(checkTaskDownloadSucceed(item.getTaskId())){
                                        downloadTaskCallable.onDownloadSuccess(item.getTaskId());
                                    }else{
                                        downloadTaskCallable.onDownloadFailed(item.getTaskId(), null, null);
                                    }
                                }
                                // Drops the entry even when its callback was null, so a task
                                // reports at most once until resume stores a new callback.
                                downloadTaskCallableMap.remove(String.valueOf(item.getTaskId()));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onDownloadStatusChanged(int downloadId, DownloadStatus status) {

        }

        @Override
        public void onDownloadInfoRemove(int downloadId) {

        }

        @Override
        public void onDownloadInfoAdd(int downloadId) {

        }

        @Override
        public void onDownloadError(int downloadId, int errorCode, String errorMsg) {
            // An already-downloading error does not count as a failure of the item, so all state
            // stays as it is.
            if(ServiceExceptionCode.fileIsDownloadingCode.getCodeValue() == errorCode){
                return;
            }
            synchronized (downloadIdSet) {
                if(downloadIdSet.contains(String.valueOf(downloadId))){
                    if(errorCode == ServiceExceptionCode.fileIsDownloadingCode.getCodeValue()){
                         Logger.i(TAG, "downloadId is already downloading.", true);
                    }else{
                        downloadTaskInfoDao.update(String.valueOf(downloadId), String.valueOf(DownloadStatus.failed
                                .getValue()));
                        // Removes the id from the pending sets but keeps it in downloadIdSet, so a
                        // later success event for the same id is still handled.
                        removeItemFromTaskMap(String.valueOf(downloadId));
                        List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadId(downloadId);
                        for(DownloadTaskDb item : downloadTaskList){
                            if(checkTaskExecuteFinish(item.getTaskId())){
                                synchronized (downloadTaskCallableMap) {
                                    IDownloadTaskCallable downloadTaskCallable = downloadTaskCallableMap.get(String.valueOf(item.getTaskId()));
                                    if(downloadTaskCallable != null){
                                        // When this was the task's last pending item, the task
                                        // fails with this item's code and message even if its
                                        // earlier items succeeded.
                                        downloadTaskCallable.onDownloadFailed(item.getTaskId(), "" + errorCode, errorMsg);
                                    }
                                    downloadTaskCallableMap.remove(String.valueOf(item.getTaskId()));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCurrentSizeChanged(int downloadId, double downloadpercent, long speed) {

        }

        @Override
        public void onTotalLengthReceived(int downloadId, long totalLength) {

        }
        
    };
    
    /**
     * Handles the result of each single-item redownload started by reDownload. On success the row
     * is stored as failed, which is the status resume and checkTaskDownloadSucceed query for; a
     * failure is only logged.
     */
    IReDownloadCallable reDownloadCallable = new IReDownloadCallable() {

        @Override
        public void onSuccess(int downloadId) {
            downloadTaskInfoDao.update(downloadId + "", DownloadStatus.failed.getValue() + "");
        }

        @Override
        public void onFailed(int downloadId) {
            Logger.e(TAG, "redownload failed,downloadId = " + downloadId);
        }
    };

    /**
     * initData fills the in-memory sets before the listener is added, so events that arrive right
     * after registration can already be matched to their tasks.
     */
    public DownloadTaskManagerImpl() {
        downloadService = DownloadManagerFactory.getDownloadManager();
        downloadTaskInfoDao =
                DaoManagerFactory.getDaoManger(propertieConfigInfo.serviceDatabasePath.getDefaultValue()).getDataHelper(
                        DownloadTaskInfoDao.class, DownloadTaskDb.class);
        initData();
        downloadService.addDownloadCallable(downloadCallable);
    }

    /**
     * Reloads the rows returned by queryByDownloadErrorList into downloadIdSet and taskMap. No
     * callbacks are restored, so these tasks report nothing until resume stores one.
     */
    private void initData() {
        List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByDownloadErrorList();
        for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
            synchronized (downloadIdSet) {
                downloadIdSet.add(downloadTaskDb.getDownloadId());
            }
            addItemToTaskMap(downloadTaskDb.getTaskId(), downloadTaskDb.getDownloadId());
        }
    }

    /**
     * Returns the new task id, or -1 when the input is empty or the max-id lookup fails; in both
     * failure cases the callback gets onDownloadFailed at once.
     */
    @Override
    public Integer download(DownloadTaskInfo downloadTaskInfo, IDownloadTaskCallable downloadTaskCallable) {
        Integer taskId = -1;
        if (downloadTaskInfo == null || downloadTaskInfo.getTaskItemInfoList() == null
                || downloadTaskInfo.getTaskItemInfoList().isEmpty()) {
            Logger.e(TAG, "downloadTaskInfo illegal. downloadTaskInfo = " + downloadTaskInfo);
            if (downloadTaskCallable != null) {
                downloadTaskCallable.onDownloadFailed(taskId, "" + ServiceExceptionCode.methodParameterIsNull.getCodeValue(),
                        "download method parameter illegal.");
            }
            return taskId;
        }
        // The class lock makes reading the max id and inserting rows one step, so two concurrent
        // calls cannot get the same task id.
        synchronized (DownloadTaskManagerImpl.class) {
            taskId = downloadTaskInfoDao.getMaxTaskId();
            if (taskId.intValue() == -1) {
                if (downloadTaskCallable != null) {
                    downloadTaskCallable.onDownloadFailed(taskId,
                            "" + ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "add task to db error.");
                }
                return taskId;
            }
            // Example: a highest stored task id of 7 gives this task the id 8.
            taskId++;
            for (TaskItemInfo taskItemInfo : downloadTaskInfo.getTaskItemInfoList()) {
                int downloadId = downloadService.download(taskItemInfo);
                // Skips items the download service refuses, writing no row for them; such items
                // never count against the task's success.
                if (downloadId == -1) {
                    continue;
                }
                DownloadTaskDb downloadTaskDb = new DownloadTaskDb();
                DownloadInfo downloadInfo = downloadService.findDownloadInfo(downloadId);
                downloadTaskDb.setDownloadId(String.valueOf(downloadId));
                // The row starts with the service's current status, or with failed when no
                // DownloadInfo is found.
                if (downloadInfo != null) {
                    downloadTaskDb.setDownloadStatus(String.valueOf(downloadInfo.getStatus()));
                } else {
                    downloadTaskDb.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
                }
                downloadTaskDb.setTaskId(taskId);
                Long downloadTaskId = downloadTaskInfoDao.insert(downloadTaskDb);
                // If the row insert fails, the download keeps running but is not tracked for this
                // task.
                if (downloadTaskId.longValue() == -1L) {
                    continue;
                }
                synchronized (downloadIdSet) {
                    downloadIdSet.add(String.valueOf(downloadId));
                }
                addItemToTaskMap(taskId, String.valueOf(downloadId));
            }
            // Stores the callback under the task id even when it is null or no item was accepted.
            synchronized (downloadTaskCallableMap) {
                downloadTaskCallableMap.put(String.valueOf(taskId), downloadTaskCallable);
            }
            return taskId;
        }
    }

    @Override
    public void resume(Integer downloadTaskId, IDownloadTaskCallable downloadTaskCallable) {
        if (downloadTaskId == null || downloadTaskId.intValue() == -1) {
            Logger.e(TAG,
                    "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = "
                            + downloadTaskId);
            if (downloadTaskCallable != null) {
                downloadTaskCallable.onDownloadFailed(-1,
                        "" + ServiceExceptionCode.methodParameterIllegal.getCodeValue(), "downloadTaskId is null.");
            }
            return;
        }
        synchronized (DownloadTaskManagerImpl.class) {
            DownloadTaskDb query = new DownloadTaskDb();
            query.setTaskId(downloadTaskId);
            query.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
            // Query by example: finds the rows of this task whose stored status is failed.
            List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.query(query, DownloadTaskDb.class);
            // A task with no failed rows counts as already complete and reports success at once.
            if (downloadTaskList.isEmpty()) {
                if (downloadTaskCallable != null) {
                    downloadTaskCallable.onDownloadSuccess(downloadTaskId);
                }
                return;
            }
            // Every failed row is tracked again and the task's callback is replaced. A null priority
            // keeps each item's current priority.
            for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
                if (downloadTaskId != -1) {
                    synchronized (downloadIdSet) {
                        downloadIdSet.add(downloadTaskDb.getDownloadId());
                    }
                    addItemToTaskMap(downloadTaskDb.getTaskId(), downloadTaskDb.getDownloadId());
                }
                synchronized (downloadTaskCallableMap) {
                    downloadTaskCallableMap.put(String.valueOf(downloadTaskDb.getTaskId()), downloadTaskCallable);
                }
                // The ids are tracked before resumeItem is called, so a finish event for them is
                // already matched to the task.
                downloadService.resumeItem(Integer.valueOf(downloadTaskDb.getDownloadId()),null);
            }

        }

    }
    
    @Override
    public void reDownload(Integer downloadTaskId, IDownloadTaskCallable downloadTaskCallable) {
        if (downloadTaskId == null || downloadTaskId.intValue() == -1) {
            Logger.e(TAG,
                    "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = "
                            + downloadTaskId);
            if (downloadTaskCallable != null) {
                downloadTaskCallable.onDownloadFailed(-1,
                        "" + ServiceExceptionCode.methodParameterIllegal.getCodeValue(), "downloadTaskId is null.");
            }
            return;
        }
        synchronized (DownloadTaskManagerImpl.class) {
            DownloadTaskDb query = new DownloadTaskDb();
            query.setTaskId(downloadTaskId);
            // Loads every row of the task whatever its status, unlike resume, which loads only
            // failed rows.
            List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByTaskId(downloadTaskId);
            if (downloadTaskList.isEmpty()) {
                Logger.e(TAG, "find record by downloadTaskId result list is empty.");
                if (downloadTaskCallable != null) {
                    downloadTaskCallable.onDownloadFailed(downloadTaskId,
                            "" + ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
                            "reDownload failed,because downloadTaskList is empty.");
                }
                return;
            }
            for (DownloadTaskDb downloadTaskDb : downloadTaskList) {
                if(downloadTaskDb != null){
                    // Passes each stored download to the service with reDownloadCallable, which
                    // updates that download's row.
                    downloadService.reDownload(Integer.valueOf(downloadTaskDb.getDownloadId()), reDownloadCallable);
                }
            }

        }
    }
    
    @Override
    public void remove(Integer downloadTaskId, IRemoveDownloadTaskCallable removeDownloadTaskCallable) {
        synchronized (DownloadTaskManagerImpl.class) {
            if (downloadTaskId == null || downloadTaskId.intValue() == -1) {
                Logger.e(TAG,
                        "resume failed.because downloadTaskId is null or downloadTaskId is -1. downloadTaskId = "
                                + downloadTaskId);
                if(removeDownloadTaskCallable != null){
                    removeDownloadTaskCallable.onFailed(downloadTaskId);
                }
                return;
            }
            DownloadTaskDb entity = new DownloadTaskDb();
            entity.setTaskId(downloadTaskId);
            List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.queryByTaskId(downloadTaskId);
            if(!downloadTaskList.isEmpty()){
                // queryCountEntity is reused with only its download id changed, so each count
                // covers all tasks sharing that download. Example: if download 12 belongs to tasks
                // 3 and 5, removing task 3 gets a count of 2, so the file stays and only task 3's
                // rows go.
                DownloadTaskDb queryCountEntity = new DownloadTaskDb();
                for(DownloadTaskDb downloadTaskDb : downloadTaskList){
                    if(downloadTaskDb != null){
                        queryCountEntity.setDownloadId(downloadTaskDb.getDownloadId());
                        // only remove the download itself when no other task still references it
                        if(downloadTaskInfoDao.queryCount(queryCountEntity) == 1){
                            downloadService.removeDownload(Integer.valueOf(downloadTaskDb.getDownloadId()), null);
                        }
                    }
                }
            }
            // Deletes all rows of the task by taskId, whether or not any files were removed. The
            // in-memory sets and the stored callback are left as they are.
            downloadTaskInfoDao.delete(entity);
        }

    }

    /**
     * A task with no entry in taskMap also counts as finished.
     */
    private boolean checkTaskExecuteFinish(Integer taskId) {
        boolean exexcuteFinish = false;
        synchronized (taskMap) {
            Set<String> downloadIds = taskMap.get(taskId);
            if (downloadIds == null || downloadIds.isEmpty()) {
                exexcuteFinish = true;
            }
        }
        return exexcuteFinish;
    }

    private void addItemToTaskMap(Integer taskId, String downloadId) {
        synchronized (taskMap) {
            Set<String> downloadIds = taskMap.get(taskId);
            if (downloadIds == null) {
                downloadIds = new HashSet<String>();
                taskMap.put(taskId, downloadIds);
            }
            downloadIds.add(downloadId);
        }
    }

    /**
     * Removes the id from every task's set, since one download id can be listed under several
     * tasks. Sets that become empty stay in the map.
     */
    private void removeItemFromTaskMap(String downloadId) {
        synchronized (taskMap) {
            Set<Integer> taskIds = taskMap.keySet();
            for (Integer taskId : taskIds) {
                Set<String> downloadIds = taskMap.get(taskId);
                if (downloadIds != null) {
                    downloadIds.remove(downloadId);
                }
            }
        }
    }

    /**
     * Returns false for a null, zero or negative id. Otherwise it returns true when the task has
     * no row stored as failed, including when it has no rows at all.
     */
    private boolean checkTaskDownloadSucceed(Integer downloadTaskId) {
        boolean downloadSuccess = false;
        if (downloadTaskId == null || downloadTaskId <= 0) {
            return downloadSuccess;
        }
        DownloadTaskDb query = new DownloadTaskDb();
        query.setTaskId(downloadTaskId);
        query.setDownloadStatus(String.valueOf(DownloadStatus.failed.getValue()));
        List<DownloadTaskDb> downloadTaskList = downloadTaskInfoDao.query(query,DownloadTaskDb.class);
        if(downloadTaskList.isEmpty()){
            downloadSuccess = true;
        }
        return downloadSuccess;
    }
}
