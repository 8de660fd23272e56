/*
 * Result callback for a re-download, given the ID either way.
 */
package com.zalbera.webaischool.services.download.callable;

public interface IReDownloadCallable {

    void onSuccess(int id);
    void onFailed(int id);
}
