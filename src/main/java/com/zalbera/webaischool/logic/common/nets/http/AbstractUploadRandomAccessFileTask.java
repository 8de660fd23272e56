/*
 * Base for resumable-upload work items that keep two flags shared between threads: one asking the
 * task to stop and one recording whether the upload finished. AischoolHttpUtil.cancel looks a task
 * up by file path, installs the cancel callback with setiUploadCancelCallable and only then calls
 * cancel(). A subclass's cancel can therefore report its outcome through iUploadCancelCallable.
 */
package com.zalbera.webaischool.logic.common.nets.http;

import com.zalbera.service.net.http.upload.core.IUploadService;
import com.zalbera.service.net.http.upload.interfaces.IUploadCancelCallable;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

/**
 * @ClassName: AbstractUploadRandomAccessFileTask
 * @Description: 上传文件的基类
 */
abstract class AbstractUploadRandomAccessFileTask implements
		IRunnableExecuteWork {
		/** 取消回调接口*/	
	protected IUploadCancelCallable<HttpUploadAPIRsp> iUploadCancelCallable;
		/** 上传文件服务接口*/	
	protected IUploadService<HttpUploadAPIRsp> iUploadService;
	/** 是否需要取消*/
	private boolean iscancel = false;
	/** 是否完成*/
	private boolean isUpload = false;

	/**
	 * @return   the iUploadCancelCallable
	 */
	public IUploadCancelCallable<HttpUploadAPIRsp> getiUploadCancelCallable() {
		return iUploadCancelCallable;
	}

	/**
	 * @param iUploadCancelCallable   the iUploadCancelCallable to set
	 */
	public void setiUploadCancelCallable(
			IUploadCancelCallable<HttpUploadAPIRsp> iUploadCancelCallable) {
		this.iUploadCancelCallable = iUploadCancelCallable;
	}

	/**
	 * @return 当前子线程是否需要中断
	 */
	public synchronized boolean isCancel() {
		// isCancel and isIscancel read the same flag. Every flag accessor synchronizes on this, so
		// a value set by one thread is seen by another.
		return iscancel;
	}

	/**
	 * @return 当前子线程是否需要中断
	 */
	public synchronized boolean isIscancel() {
		return iscancel;
	}
	/**
	 * 中断当前子线程
	 */
	public abstract void cancel();
	/**
	 * @param iscancel the iscancel to set
	 */
	public synchronized void setIscancel(boolean iscancel) {
		this.iscancel = iscancel;
	}

	public synchronized boolean isUpload() {
		return isUpload;
	}

	public synchronized void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	
}
