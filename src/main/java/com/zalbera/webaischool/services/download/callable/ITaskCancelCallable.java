/*
 * Three-stage cancel callback for a main task: started, failed or succeeded.
 */
package com.zalbera.webaischool.services.download.callable;

public interface ITaskCancelCallable {
	//开始取消任务
	void onCanceled(int mainTaskId);

	//取消任务失败
	void onCancelFailed(int mainTaskId);

	//取消任务成功
	void onCancelSuccess(int mainTaskId);
}
