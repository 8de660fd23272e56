/*
 * Keeps a database record for each download, keyed by an integer id, and drives a lower-level
 * download service that works only with url and file path. Public operations (download, resume,
 * cancel, redownload, remove) look up or create the record, update its status, priority and stop
 * mode, and then hand the url and path to the service. Resume, redownload and remove do their work
 * on pool threads through ThreadUtil. Events from the service come back through an inner adapter,
 * which maps url and path back to the record id and passes them to every registered listener. A
 * running high-priority task blocks lower ones from starting, and starting a high or middle task
 * cancels other running ones in auto stop mode, so that resumeAutoCancelItem can restart them
 * later.
 */
package com.zalbera.webaischool.services.download.service;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.download.core.DownloadServiceImpl;
import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.service.download.interfaces.IDownloadService;
import com.zalbera.service.download.interfaces.IDownloadServiceCallable;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IReDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IRemoveDownloadCallable;
import com.zalbera.webaischool.services.download.callable.ITaskCancelCallable;
import com.zalbera.webaischool.services.download.dao.DownloadInfoDao;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadMatchInfo;
import com.zalbera.webaischool.services.download.entity.DownloadStopMode;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.download.entity.TaskItemInfo;
import com.zalbera.webaischool.services.download.interfaces.IDownloadManager;
import com.zalbera.webaischool.services.pool.AischoolParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds no per-download state of its own. Progress and running state belong to downloadService,
 * and persistent state lives in the DAO's table, so most methods re-read the record by id or by
 * url and path before acting.
 */
public class DownloadManagerImpl implements IDownloadManager {
	
	private static final String TAG = DownloadManagerImpl.class.getSimpleName();
	
	/**
	 * A copy-on-write list, so each notification loop iterates a snapshot and a listener can be
	 * added or removed during a callback without a ConcurrentModificationException. The
	 * synchronized blocks on this list serialize notification loops with each other, but add and
	 * remove do not take that lock.
	 */
	private final List<IDownloadCallable> listeners = new CopyOnWriteArrayList<IDownloadCallable>();
	/**
	 * Opened once per instance on the database path given by the config's default value. Every
	 * record lookup by id, by url and path, or by path alone goes through it.
	 */
	private final DownloadInfoDao downloadDao = DaoManagerFactory.getDaoManger(propertieConfigInfo.serviceDatabasePath.getDefaultValue()).getDataHelper(DownloadInfoDao.class, DownloadInfo.class);
	
	/**
	 * Translates service events, which identify a download by url and path, into listener events
	 * that carry the record id. An event for a download that has no record is dropped without
	 * reaching listeners.
	 */
	private IDownloadServiceCallable downloadServiceCallable = new IDownloadServiceCallable() {
		
		@Override
		public void onDownloadStatusChanged(DownloadItemInfo downloadItemInfo) {
			// Each event, including every progress tick, costs one DAO lookup by url and path.
			DownloadInfo downloadInfo = findDownloadInfo(downloadItemInfo.getUrl(), downloadItemInfo.getFilePath());
			if (downloadInfo == null) {
				return;
			}
			
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					downloadCallable.onDownloadStatusChanged(downloadInfo.getId(),downloadItemInfo.getStatus());
				}
			}
		}
		
		@Override
		public void onTotalLengthReceived(DownloadItemInfo downloadItemInfo) {
			DownloadInfo downloadInfo = findDownloadInfo(downloadItemInfo.getUrl(), downloadItemInfo.getFilePath());
			if (downloadInfo == null) {
				return;
			}
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					downloadCallable.onTotalLengthReceived(downloadInfo.getId(),downloadItemInfo.getTotalLength());
				}
			}
		}
		
		@Override
		public void onCurrentSizeChanged(DownloadItemInfo downloadItemInfo,
				double downloadpercent, long speed) {
			DownloadInfo downloadInfo = findDownloadInfo(downloadItemInfo.getUrl(), downloadItemInfo.getFilePath());
			if (downloadInfo == null) {
				return;
			}
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					downloadCallable.onCurrentSizeChanged(downloadInfo.getId(),downloadpercent,speed);
				}
			}
		}
		
		@Override
		public void onDownloadSuccess(DownloadItemInfo downloadItemInfo) {
			DownloadInfo downloadInfo = findDownloadInfo(downloadItemInfo.getUrl(), downloadItemInfo.getFilePath());
			if (downloadInfo == null) {
				return;
			}
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					downloadCallable.onDownloadSuccess(downloadInfo.getId());
				}
			}
		}
		
		@Override
		public void onDownloadError(DownloadItemInfo downloadItemInfo,
				int errorCode, String errorMsg) {
			DownloadInfo downloadInfo = findDownloadInfo(downloadItemInfo.getUrl(), downloadItemInfo.getFilePath());
			if (downloadInfo == null) {
				return;
			}
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					downloadCallable.onDownloadError(downloadInfo.getId(),errorCode,errorMsg);
				}
			}
		}
	};
	
	/**
	 * Field initializers run in declaration order, so this must stay below
	 * downloadServiceCallable; moved above it, the service would be built with a null callback.
	 */
	private IDownloadService downloadService = new DownloadServiceImpl(downloadServiceCallable);
	
	/**
	 * Returns the record id, or -1 when required arguments are null or no record could be created
	 * or found. Duplicate paths, downloads already running, finished files and priority blocking
	 * all return the existing id without starting anything, and only some of them also report an
	 * error to listeners.
	 */
	@Override
	public int download(final String url, final String filePath,final String displayName, final String taskType,
			Priority priority,final String downloadFileSizeKey) {
		// displayName and downloadFileSizeKey may be null. The error carries id -1 because no
		// record exists yet.
		if(null == url || null == filePath || null == taskType){
			Logger.w(TAG, "download method parameter is illegal,url = " + url
					+ ", taskType = " + taskType + ", filePath = " + filePath);
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					try {
						downloadCallable.onDownloadError(
								-1,ServiceExceptionCode.paramsErrorCode
										.getCodeValue(),
								" method params error.");
					} catch (RuntimeException e) {
						Logger.e(TAG, e.getLocalizedMessage(), e);
					}
				}
			}
			return -1;
		}
		
		if (priority == null) {
			Logger.w(TAG, "priority is null.");
			priority = Priority.low;
		}
		
		DownloadInfo downloadInfo = null;
		// File.getPath() normalizes the path, for example by dropping duplicate separators, and
		// that normalized form is what the DAO stores and matches against.
		File file = new File(filePath);
		//from db find DownloadInfo
		downloadInfo = downloadDao.findRecord(url, file.getPath());
		if (downloadInfo == null) {
			//from db find downloadInfo with file path
			List<DownloadInfo> downloadInfos = findDownloadInfo(file.getPath());
			// With no record for this url and path, a file already at the path is deleted so the
			// download starts from zero, unless another record owns that file.
			if (file.exists() && downloadInfos.isEmpty()) {
				boolean result = file.delete();
				Logger.i(TAG, "delete file result = " + result, true);
			}
			// The path is already claimed by a record with a different url. The first such
			// record's id is reported with sameDownloadFilePathCode and returned.
			if (downloadInfos.size() > 0) {
				synchronized (listeners) {
					for (IDownloadCallable downloadCallable : listeners) {
						try {
							downloadCallable
									.onDownloadError(
											downloadInfos.get(0).getId(),
											ServiceExceptionCode.sameDownloadFilePathCode
													.getCodeValue(),
											file.getPath()
													+ " has existed.add record to table failed.");
						} catch (RuntimeException e) {
							Logger.e(TAG, e.getLocalizedMessage(), e);
						}
					}
				}
				return downloadInfos.get(0).getId();
			}else{
				// When addRecrod returns -1, the record is read again by url and path. If that
				// also yields null, the flow ends in the final else branch, which returns -1.
				int downloadInfoId = downloadDao.addRecrod(url, file.getPath(), 
						displayName, String.valueOf(taskType), priority.getValue(),downloadFileSizeKey);
				if (downloadInfoId != -1) {
					downloadInfo = downloadDao.findRecordById(downloadInfoId);
					synchronized (listeners) {
						for (IDownloadCallable callable : listeners) {
							try {
								// Only newly created records trigger onDownloadInfoAdd.
								callable.onDownloadInfoAdd(downloadInfoId);
							} catch (RuntimeException e) {
								Logger.e(TAG, e.getLocalizedMessage(), e);
							}
						}
					}
				}else{
					downloadInfo = downloadDao.findRecord(url, file.getPath());
				}
			}
			
		}
		
		//check is already download
		if (isDownloading(url, file.getPath())) {
			Logger.i(TAG, "url:" + url + " filePath:" + file.getPath()
					+ " is already downloading.",true);
			synchronized (listeners) {
				for (IDownloadCallable downloadCallable : listeners) {
					try {
						downloadCallable.onDownloadError(
								downloadInfo.getId(),
								ServiceExceptionCode.fileIsDownloadingCode
										.getCodeValue(),
								file.getPath()
										+ " is downloading,not download again.");
					} catch (RuntimeException e) {
						Logger.w(TAG, e.getLocalizedMessage(), e);
					}
				}
			}
			return downloadInfo.getId();
		}
		
		// Brings the stored status into line with the file on disk. For example, a record marked
		// finished with totalLen 1000 whose file is 800 bytes becomes failed and is downloaded
		// again. An unfinished record with totalLen 1000 and a 1000-byte file becomes finished. A
		// zero on either side leaves the status unchanged.
		if (downloadInfo != null) {
			downloadInfo.setPriority(priority.getValue());
			downloadInfo.setStopMode(DownloadStopMode.auto.getValue());
			if(downloadInfo.getStatus() == DownloadStatus.finished.getValue()){
				if (!file.exists()
						|| downloadInfo.getTotalLen() != file.length()) {
					downloadInfo.setStatus(DownloadStatus.failed.getValue());
				}
			}else if(downloadInfo.getTotalLen() != 0 && file.length() != 0){
				if (downloadInfo.getTotalLen() == file.length()) {
					downloadInfo.setStatus(DownloadStatus.finished.getValue());
				}
			}else{
				Logger.d(TAG, "download id:"+downloadInfo.getId()+" file length or totallen is zero.",false);
			}
			// The stop mode, priority and any status change are saved before the finished check
			// below, so they persist even when nothing is started.
			downloadDao.updateRecord(downloadInfo);
			if (downloadInfo.getStatus() == DownloadStatus.finished.getValue()) {
				Logger.i(TAG, "file already download. downloadId:"
						+ downloadInfo.getId() + ",url:" + url
						+ ",filePath:" + file.getPath(),true);
				final int downloadId = downloadInfo.getId();
				synchronized (listeners) {
					// Finished and success events are sent from a pool thread after a 3000 ms
					// sleep, so listeners hear of them after this method has returned the id. The
					// lock only covers the scheduling, not the loop inside run.
					ThreadUtil.execute(new IRunnableExecuteWork() {
						
						@Override
						public void run() {
							ThreadUtil.sleepCurrentThread(3000);
							for (IDownloadCallable downloadCallable : listeners) {
								try {
									downloadCallable.onDownloadStatusChanged(downloadId,DownloadStatus.finished);
									downloadCallable
											.onDownloadSuccess(downloadId);
								} catch (RuntimeException e) {
									Logger.w(TAG,e.getLocalizedMessage(),e);
								}
							}
						}
					});
				}
				downloadDao.removeRecordFromMemery(downloadInfo.getId());
				return downloadInfo.getId();//download already ,not download again
			}
			
			List<DownloadFileTask> downloadingFiles = downloadService.getAllDownloading();
			// A request that is not high priority scans the running tasks. If a high-priority task
			// with a different url or path is running, the method returns without starting, and
			// the record stays saved with stop mode auto.
			if(priority != Priority.high){
				synchronized (downloadingFiles) {
					//another high priority task that is downloading keeps this one from starting
					for (DownloadFileTask downloadFile : downloadingFiles) {
						DownloadInfo tmpDownloadInfo = downloadDao.findRecord(downloadFile.getUrl(), downloadFile.getFilePath());
						if(tmpDownloadInfo != null 
								&& tmpDownloadInfo.getPriority() == Priority.high.getValue()){
							if (!downloadFile.getUrl().equals(downloadInfo.getUrl())
									|| !downloadFile.getFilePath().equals(downloadInfo.getFilePath())) {
								return downloadInfo.getId();
							}
							// The first high-priority task found is this same download, so the
							// scan ends and the download proceeds.
							break;
						}
					}
				}
			}
			
			// taskType is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException out of this method. A null result from the service means
			// nothing was started, but the id is still returned.
			DownloadFileTask downloadFile = downloadService.download(url, filePath,AischoolParameter.getInstance(Integer.valueOf(taskType)));
			if (downloadFile == null) {
				return downloadInfo.getId();
			} else {
				// A high or middle request preempts every other running task. Entries with the
				// same url and path as this download are only logged.
				if (priority == Priority.high || priority == Priority.middle) {
					synchronized (downloadingFiles) {
						for (DownloadFileTask downloadingFile : downloadingFiles) {
							if (!(downloadingFile.getUrl().equals(downloadInfo.getUrl())
									&& downloadingFile.getFilePath().equals(downloadInfo.getFilePath()))) {
								DownloadInfo lowDownloadInfo = downloadDao.findRecord(downloadingFile.getUrl(), downloadingFile.getFilePath());
								if (lowDownloadInfo != null) {
									// A null callback and auto mode mark the preempted record as
									// one that resumeAutoCancelItem may restart later.
									cancel(lowDownloadInfo.getId(), null,DownloadStopMode.auto);
								}
							} else {
								Logger.i(TAG, "downId:" + downloadInfo.getId()
												+ " is downloading.", false);
							}
						}
					}
				}
				return downloadInfo.getId();
			}
		} else {
			Logger.e(TAG, "add download info to table failed, url:" + url
					+ ";filePath" + file.getPath());
			return -1;
		}
	}

	/**
	 * When a record already exists, it is resumed asynchronously with its stored priority, and the
	 * priority in taskItemInfo is ignored. Otherwise a new download is created with no display
	 * name.
	 */
	@Override
	public int download(TaskItemInfo taskItemInfo) {
		if (taskItemInfo == null || taskItemInfo.getUrl() == null
				|| taskItemInfo.getFilePath() == null) {
			Logger.e(TAG, "taskItemInfo illegal.taskItemInfo = "+taskItemInfo);
			return -1;
		}
		
		DownloadInfo downloadInfo = findDownloadInfo(taskItemInfo.getUrl(), taskItemInfo.getFilePath());
		if(downloadInfo != null){
			resumeItem(downloadInfo.getId(), Priority.getInstance(downloadInfo.getPriority()));
			return downloadInfo.getId();
		}
		return download(taskItemInfo.getUrl(),taskItemInfo.getFilePath(),
				null, taskItemInfo.getTaskType(), taskItemInfo.getPriority(),taskItemInfo.getDownloadFileSizeKey());
	}
	
	@Override
	public void resumeItem(final int downloadId, Priority priority) {
		Logger.i(TAG, "resumeItem downloadId = "+downloadId+" priority = "+priority,true);
		final Map<String, Object> resumeMap = new HashMap<String, Object>();
		resumeMap.put("priority", priority);
		ThreadUtil.execute(new IRunnableExecuteWork() {
			@Override
			public void run() {
				if(isDownloading(downloadId)){
					Logger.i(TAG, downloadId + " is downloading,not resume again.",true);
					return;
				}
				Logger.i(TAG, "resume downloadId="+downloadId,true);
				DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
				Priority resumePriority = (Priority) resumeMap.get("priority");
				if (downloadInfo == null) {
					Logger.i(TAG, "resumeItem failed,because download table not find record.downloadId:"+downloadId,true);
				}else{
					// A null priority falls back to the record's stored priority, or to low when
					// that is also null.
					if(resumePriority == null){
						resumePriority = Priority.getInstance(downloadInfo.getPriority() == null? Priority.low.getValue() :downloadInfo.getPriority());
					}
					
					File file = new File(downloadInfo.getFilePath());
					// The stop mode is reset to auto and saved before download() runs, so the
					// record is no longer marked as stopped.
					downloadInfo.setStopMode(DownloadStopMode.auto.getValue());
					downloadDao.updateRecord(downloadInfo);
					download(downloadInfo.getUrl(), file.getPath(),
							null, downloadInfo.getHttpTaskType(), resumePriority,null);
				}
			}
		});
	}
	
	@Override
	public void resumeAutoCancelItem() {
		ThreadUtil.execute(new IRunnableExecuteWork() {
			
			@Override
			public void run() {
				ThreadUtil.sleepCurrentThread(3000);
				List<DownloadFileTask> downloadingFiles = downloadService.getAllDownloading();
				if(downloadingFiles != null){
					synchronized (downloadingFiles) {
						for (DownloadFileTask downloadFile : downloadingFiles) {
							DownloadInfo tmpDownloadInfo = downloadDao.findRecord(downloadFile.getUrl(), downloadFile.getFilePath());
							if(tmpDownloadInfo != null 
									&& tmpDownloadInfo.getPriority() == Priority.high.getValue()){
								return;
							}
						}
						List<DownloadInfo> autoCancelRecords = downloadDao.findAllAutoCancelRecords();
						Logger.i(TAG, "allAutoCancelList = "+autoCancelRecords,false);
						List<DownloadInfo> allAutoCancelList = new ArrayList<DownloadInfo>();
						for (DownloadInfo downloadInfo : autoCancelRecords) {
							// Records already running are left out, so they are not resumed a
							// second time.
							if (!isDownloading(downloadInfo.getId())) {
								allAutoCancelList.add(downloadInfo);
							}
						}
						
						for (DownloadInfo downloadInfo : allAutoCancelList) {
							if (downloadInfo.getPriority() == Priority.high.getValue()) {
								resumeItem(downloadInfo.getId(), Priority.high);
								return;
							}
							
							if (downloadInfo.getPriority() == Priority.middle.getValue()) {
								resumeItem(downloadInfo.getId(), Priority.middle);
								return;
							}
						}
						
						batchResumeItem(allAutoCancelList);
					}
				}
			}
		});
	}

	@Override
	public void cancel(final int downloadId, final ITaskCancelCallable cancelCallable,
			DownloadStopMode mode) {
		Logger.i(TAG, "cancel downloadId = "+downloadId,true);
		if (mode == null) {
			mode = DownloadStopMode.auto;
		}
		
		final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
		if (downloadInfo != null) {
			if (!isDownloading(downloadInfo.getId())) {
				if (cancelCallable != null) {
					try {
						cancelCallable.onCanceled(downloadId);
					} catch (RuntimeException e) {
						Logger.w(TAG,e.getLocalizedMessage(),e);
					}
				}
				return;
			}
			
			if (downloadInfo != null) {
				// The stop mode is saved before the service is asked to cancel, so the record
				// shows hand or auto even if cancellation then fails.
				downloadInfo.setStopMode(mode.getValue());
				downloadDao.updateRecord(downloadInfo);
			}
			SimpleDownloadInfo simpleDownloadInfo = new SimpleDownloadInfo();
			simpleDownloadInfo.setUrl(downloadInfo.getUrl());
			simpleDownloadInfo.setFilePath(downloadInfo.getFilePath());
			downloadService.cancel(simpleDownloadInfo, new ICancelCallable() {
				@Override
				public void onSuccess(SimpleDownloadInfo simpleDownloadInfo) {
					if (cancelCallable != null) {
						cancelCallable.onCancelSuccess(downloadInfo.getId());
					}
				}
				
				@Override
				public void onFailed(SimpleDownloadInfo simpleDownloadInfo,int errorCode, String errorMsg) {
					if (cancelCallable != null) {
						cancelCallable.onCancelFailed(downloadInfo.getId());
					}
				}
			});
			
			return;
		}
		
		if (cancelCallable != null) {
			try {
				cancelCallable.onCanceled(downloadId);
			} catch (RuntimeException e) {
				Logger.w(TAG,e.getLocalizedMessage(),e);
			}
		}
	}
	
	@Override
	public void removeDownload(final int downloadId,
			final IRemoveDownloadCallable removeDownloadCallable) {
		ThreadUtil.execute(new IRunnableExecuteWork() {
			
			@Override
			public void run() {
				removeDownloadItem(downloadId, removeDownloadCallable);
			}
		});
	}
	
	@Override
	public void reDownload(final int downloadId,
			final IReDownloadCallable reDownloadCallable) {
		ThreadUtil.execute(new IRunnableExecuteWork() {
			@Override
			public void run() {
				final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
				if(downloadInfo == null){
					Logger.i(TAG, "reDownload failed,not find record from download table,downloadId="+downloadId,true);
					return;
				}
				
				if (isDownloading(downloadId)) {
					cancel(downloadId, new ITaskCancelCallable() {
						
						@Override
						public void onCanceled(int downloadId) {
							reDownloadProcess(downloadInfo,reDownloadCallable);
						}
						
						@Override
						public void onCancelSuccess(int downloadId) {
							reDownloadProcess(downloadInfo,reDownloadCallable);
						}
						
						@Override
						public void onCancelFailed(int downloadId) {
							if (reDownloadCallable != null) {
								reDownloadCallable.onFailed(downloadId);
							}
						}
					}, DownloadStopMode.hand);
				}else{
					reDownloadProcess(downloadInfo,reDownloadCallable);
				}
			}
		});					
	}
	
	/**
	 * Deletes the file, resets the record's lengths, finish time and status, sets priority middle
	 * and stop mode auto, and then restarts the download. Because the priority is middle, the
	 * restart cancels other running tasks. onSuccess is reported before download() is called.
	 */
	private void reDownloadProcess(DownloadInfo downloadInfo, IReDownloadCallable reDownloadCallable){
		File file = new File(downloadInfo.getFilePath());
		// If the file cannot be deleted, the record is left unchanged and onFailed is reported.
		if (FileUtil.deleteFile(file)) {
			downloadInfo.setCurrentLen(0L);
			downloadInfo.setFinishTime(0L);
			downloadInfo.setStatus(DownloadStatus.waitting.getValue());
			downloadInfo.setTotalLen(0L);
			downloadInfo.setPriority(Priority.middle.getValue());
			downloadInfo.setStopMode(DownloadStopMode.auto.getValue());
			DownloadInfo conditionDownloadInfo = new DownloadInfo();
			conditionDownloadInfo.setId(downloadInfo.getId());
			
			// Only an update count above zero counts as success; zero falls through to onFailed.
			if(downloadDao.updateRecord(downloadInfo) > 0){
				if (reDownloadCallable != null) {
					reDownloadCallable.onSuccess(downloadInfo.getId());
				}
				download(downloadInfo.getUrl(), file.getPath(),
						null, downloadInfo.getHttpTaskType(), 
						Priority.getInstance(downloadInfo.getPriority()),null);
				return;
			}
			
		}
		Logger.i(TAG, "reDownload delete old file failed",true);
		if (reDownloadCallable != null) {
			reDownloadCallable.onFailed(downloadInfo.getId());
		}
	}
	
	@Override
	public DownloadInfo findDownloadInfo(String url, String filePath) {
		return downloadDao.findRecord(url, filePath);
	}
	
	@Override
	public List<DownloadInfo> findDownloadInfo(String filePath) {
		return downloadDao.findRecord(filePath);
	}
	
	@Override
	public DownloadInfo findDownloadInfo(int downloadId){
		return downloadDao.findRecordById(downloadId);
	}
	
	@Override
	public void addDownloadCallable(IDownloadCallable resumingDownloadCallable) {
		if (!listeners.contains(resumingDownloadCallable)) {
			listeners.add(resumingDownloadCallable);
		} else {
			Logger.w(TAG, "this download callable already exist,not add again. object: "+resumingDownloadCallable);
		}
	}

	@Override
	public void removeDownloadCallable(
			IDownloadCallable resumingDownloadCallable) {
		Logger.i(TAG, "remove downloadCallable.",true);
		listeners.remove(resumingDownloadCallable);
	}

	@Override
	public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
		downloadService.addDownloadFileFilter(downloadFileFilter);
	}

	@Override
	public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
		downloadService.removeDownloadFileFilter(downloadFileFilter);
	}
	
	@Override
	public boolean isDownloading(int downloadInfoId) {
		DownloadInfo downloadInfo = downloadDao.findRecordById(downloadInfoId);
		return downloadInfo != null 
				? downloadService.isDownloading(downloadInfo.getFilePath()) 
						: false;
	}

	@Override
	public boolean isDownloading(String url, String filePath) {
		if (url == null && filePath == null) {
			Logger.w(TAG, "url or filePath is null url = "+url+",filePath = "+filePath);
			return false;
		}
		return downloadService.isDownloading(filePath);
	}

	@Override
	public DownloadMatchInfo findDownloadMatchInfo(int downloaInfoId) {
		DownloadInfo downloadInfo = findDownloadInfo(downloaInfoId);
		if (downloadInfo == null) {
			Logger.i(TAG, "findDownloadMatchInfo downloadInfo is null.",true);
			return DownloadMatchInfo.downloadInfoNotExisted;
		}
		
		if (isDownloading(downloaInfoId)) {
			Logger.i(TAG, "findDownloadMatchInfo downloadId:"+downloaInfoId+" is downloading. file length match.",true);
			return DownloadMatchInfo.downloadInfoMatch;
		}
		
		File downloadFile = new File(downloadInfo.getFilePath());
		return downloadFile.length() == downloadInfo.getTotalLen() 
				? DownloadMatchInfo.downloadInfoMatch 
						: DownloadMatchInfo.downloadInfoMismatch;
	}
	
	@Override
	public DownloadMatchInfo findDownloadMatchInfo(String filePath) {
		List<DownloadInfo> downloadInfoList = findDownloadInfo(filePath);
		if (downloadInfoList.isEmpty()) {
			Logger.i(TAG, "findDownloadMatchInfo downloadInfo is null. filePath = "+filePath,true);
			return DownloadMatchInfo.downloadInfoNotExisted;
		}
		
		return findDownloadMatchInfo(downloadInfoList.get(0).getId());
	}
	
	/**
	 * Each record is resumed as its own pool task with its stored priority. A null list is
	 * ignored.
	 */
	private void batchResumeItem(List<DownloadInfo> downloadList){
		if (downloadList != null) {
			for (DownloadInfo downloadInfo : downloadList) {
				resumeItem(downloadInfo.getId(), Priority.getInstance(downloadInfo.getPriority()));
			}
		}
	}
	
	/**
	 * A running download is cancelled in hand mode before removal. If the cancel fails, the record
	 * and the file are kept and onFailed is reported.
	 */
	private void removeDownloadItem(final int downloadId,
			final IRemoveDownloadCallable removeDownloadCallable) {
		final DownloadInfo downloadInfo = downloadDao.findRecordById(downloadId);
		if(downloadInfo == null){
			Logger.i(TAG, "removeDownload failed,not find download record by downloadId:"+downloadId,true);
			if (removeDownloadCallable != null) {
				removeDownloadCallable.onFailed(downloadId);
			}
			return;
		}
		if (isDownloading(downloadId)) {
			cancel(downloadId, new ITaskCancelCallable() {
				
				@Override
				public void onCanceled(int downloadId) {
					removeDownloadProcess(downloadInfo, removeDownloadCallable);
				}
				
				@Override
				public void onCancelSuccess(int downloadId) {
					removeDownloadProcess(downloadInfo, removeDownloadCallable);
				}
				
				@Override
				public void onCancelFailed(int downloadId) {
					Logger.i(TAG, "the task canceling,not cancel again.",true);
					if (removeDownloadCallable != null) {
						removeDownloadCallable.onFailed(downloadId);
					}
				}
			}, DownloadStopMode.hand);
		}else{
			removeDownloadProcess(downloadInfo, removeDownloadCallable);
		}
	}
	
	/**
	 * The record is removed first. Only when that succeeds are listeners notified and the file
	 * deleted, and onSuccess is reported whatever FileUtil.deleteFile returns.
	 */
	@DbTransactional
	private void removeDownloadProcess(DownloadInfo downloadInfo,
			IRemoveDownloadCallable removeDownloadCallable) {
		if (downloadDao.removeRecord(downloadInfo.getId())) {
			synchronized (listeners) {
				for (IDownloadCallable resumingDownloadCallable : listeners) {
					resumingDownloadCallable.onDownloadInfoRemove(downloadInfo.getId());
				}
			}
			
			FileUtil.deleteFile(new File(downloadInfo.getFilePath()));
			if (removeDownloadCallable != null) {
				removeDownloadCallable.onSuccess(downloadInfo.getId());
			}
			return;
		}
		Logger.i(TAG, "removeDownload failed. downloadInfo:"+downloadInfo,true);
		if (removeDownloadCallable != null) {
			removeDownloadCallable.onFailed(downloadInfo.getId());
		}
	}
}
