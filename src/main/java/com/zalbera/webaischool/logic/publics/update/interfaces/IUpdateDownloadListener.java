/*
 * Callbacks for an update download: start, a progress value, and success, failure or cancel
 * events.
 */
package com.zalbera.webaischool.logic.publics.update.interfaces;

public interface IUpdateDownloadListener {
    
    void onDownloadProgress(double progress);
    
    void onDownloadStart();
    
    void onDownloadSuccess();
    
    void onDownloadFail();
    
    void onDownloadCanceled();

}
