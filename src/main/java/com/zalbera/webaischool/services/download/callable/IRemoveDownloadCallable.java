/*
 * Result callback for removing one download, given its download ID.
 */
package com.zalbera.webaischool.services.download.callable;

public interface IRemoveDownloadCallable {

    void onSuccess(int downloadId);

    void onFailed(int downloadId);
}
