/*
 * Result callback for removing a main task, given its ID.
 */
package com.zalbera.webaischool.services.download.callable;

public interface IRemoveDownloadTaskCallable {

    void onSuccess(int mainTaskId);

    void onFailed(int mainTaskId);
}
