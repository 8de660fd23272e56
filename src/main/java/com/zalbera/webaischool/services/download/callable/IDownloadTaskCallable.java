/*
 * Reports a task's outcome; a failure names the download ID and URL.
 */
package com.zalbera.webaischool.services.download.callable;

public interface IDownloadTaskCallable {

    void onDownloadSuccess(int taskid);

    void onDownloadFailed(int taskid,String downloadId,String failedUrl);
}
