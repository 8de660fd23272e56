/*
 * Drives the app self-update in the order checkUpdate, setDownLoadInfo, downloadUpdateFile,
 * startUpdate. checkUpdate clears the cached path, version and size, then sends a
 * VersionCheckRequest that holds this manager. downloadUpdateFile refuses to run until
 * setDownLoadInfo has filled in the path and version again. Downloads go through the shared
 * download manager, whose events reach the single fileDownloadCallable field; it passes those for
 * files under the update directory on to the stored listener. startUpdate then takes the lone apk
 * in the update folder, checks its package and signatures against the installed app, and hands it
 * to the system installer.
 */
package com.zalbera.webaischool.logic.publics.update.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateCheckListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateDownloadListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateManager;
import com.zalbera.webaischool.logic.publics.update.request.VersionCheckRequest;
import com.zalbera.webaischool.logic.publics.update.vo.UpdateConstant;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadMatchInfo;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.pool.ThreadPoolConstant;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * 版本更新流程说明 升级一共分为两步，第一步是检测是否需要升级，第二步是下载升级文件，第一步是一定要调用的，第二步是可以选择的。
 * 在第一步的时候把升级文件信息缓存,等到第二步下载的时候只需要把信息传递给下载就可以
 */
public class UpdateManager implements IUpdateManager {   
    private static final String TAG = "UpdateManager";   
    /**
     * Version that comes with the cached download info; it is only checked for null before a
     * download starts.
     */
    private String downloadVersion;
    
    /**
     * Remote address of the update package. It is null between checkUpdate and setDownLoadInfo,
     * and it is also the key used to look up existing download records.
     */
    private String downloadPath;
    
    /**
     * Expected apk size in bytes; a local apk of any other length is deleted before downloading.
     * checkUpdate resets it to 0.
     */
    private long downloadPackageSize;
    
    /**
     * Listener from the latest downloadUpdateFile call. The callable reads it when each event
     * arrives, so a later call replaces who receives events.
     */
    private IUpdateDownloadListener downloadListener;
    
    @Override
    public void checkUpdate(Context context, IUpdateCheckListener listener) {
        
        // A null context ends the check at once as no update needed, without sending any request.
        if (context == null) {
            if (listener != null) {
                listener.onCheckEnd(false);
            }
            return;
        }       
     
        // Clearing the cache first means a failed or negative check leaves downloadUpdateFile with
        // nothing to download, instead of a stale package.
        downloadPath = null;
        downloadVersion = null;  
        downloadPackageSize=0;
        // The current versionName goes to the request, together with this manager and the caller's
        // listener.
        new VersionCheckRequest(getVersionName(context),this, listener).send();

    }

    @Override
    public void downloadUpdateFile(Context context,String downloadId, IUpdateDownloadListener listener) {
        
        // Path and version must both have been set since the last checkUpdate; otherwise the
        // listener hears a failure and nothing starts.
        if (context == null || downloadPath == null || downloadVersion == null) {
            if (listener != null) {
                listener.onDownloadFail();
            }
            return;
        }
        
        // Stored before the checks below, so that events from a resumed or restarted download
        // reach this caller.
        downloadListener = listener;        
        
        File file = new File(UpdateConstant.UPDATE_PATH);
        // The update folder is created when it is absent; if mkdirs fails, the file could not be
        // written, so the download fails early.
        if (!FileUtil.isFileExist(file)) {
            if (!file.mkdirs()) {
                if (listener != null) {
                    listener.onDownloadFail();
                }
                return;
            }
        }            
        //校验本地apk包是否和远程的升级包一致，如果不一致，就删除本地的升级包，保证后面的流程一致
        File apk = new File(UpdateConstant.UPDATE_APK);
        // Example: a leftover apk of 9,000,000 bytes against a reported size of 10,000,000 is
        // removed, so the checks below see no file and fetch the package again. A file whose
        // length matches is kept.
        if (apk.exists() && (apk.length() != downloadPackageSize)) {
            FileUtil.deleteFile(apk);
        }
        
        // This exit gives the listener no callback.
        if(StringUtil.isNull(downloadPath)||StringUtil.isNull(UpdateConstant.UPDATE_APK))
        	return;
              
        // Looks up the record for this URL and target file to choose one of three paths: reuse,
        // fresh download or resume.
        DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadPath,UpdateConstant.UPDATE_APK);
        // A finished record counts only if the file still exists and the download manager does not
        // report its stored info as mismatched or missing; otherwise the package is fetched again.
        if (downloadInfo != null
                && DownloadStatus.finished.getValue() == downloadInfo.getStatus().intValue()) {
                
                DownloadMatchInfo downloadMatchInfo = DownloadManagerFactory.getDownloadManager().findDownloadMatchInfo(UpdateConstant.UPDATE_APK);
                if (!apk.exists() 
                        || downloadMatchInfo == DownloadMatchInfo.downloadInfoMismatch 
                        || downloadMatchInfo == DownloadMatchInfo.downloadInfoNotExisted) {
                    download();
                } else { 
                    // Already complete: success is reported at once with no network work, and the
                    // callable is not registered.
                    if (listener != null) {
                        listener.onDownloadSuccess();
                    }
                }
        } else if (downloadInfo == null) {               
            // No record exists for this URL and file, so the download starts from scratch.
            download();                
        } else {
            // Any other record is resumed at middle priority. The callable is registered first, so
            // no progress or result is missed.
            DownloadManagerFactory.getDownloadManager().addDownloadCallable(fileDownloadCallable);
            DownloadManagerFactory.getDownloadManager().resumeItem(downloadInfo.getId(), Priority.middle);
        }
        
    }
    
    /**
     * 下载信息
     */
    private void download() {
        
        // Removes every record found for the target file before starting, so a package from an
        // earlier check cannot be matched or resumed later.
        List<DownloadInfo> downloadInfoList = DownloadManagerFactory.getDownloadManager().findDownloadInfo(UpdateConstant.UPDATE_APK);
        if (downloadInfoList != null && !downloadInfoList.isEmpty()) {
            for (DownloadInfo info : downloadInfoList) {
                DownloadManagerFactory.getDownloadManager().removeDownload(info.getId(), null);
            }
            
        }
        
        // Registered before the download starts, so the first event is delivered. The download
        // runs at high priority under the update thread-pool type.
        DownloadManagerFactory.getDownloadManager().addDownloadCallable(fileDownloadCallable);
        DownloadManagerFactory.getDownloadManager().download(downloadPath, UpdateConstant.UPDATE_APK,
                "updata.apk", String.valueOf(ThreadPoolConstant.TYPE_UPDATE_DOWNLOAD),Priority.high,null);
    }
    
    /**
     * One callable per manager. Each handled event looks up the record and ignores file paths
     * outside the update directory, so other downloads seen by this callable are not reported as
     * update events.
     */
    private IDownloadCallable fileDownloadCallable = new IDownloadCallable() {
        
        @Override
        public void onTotalLengthReceived(int downloadId, long totalSize) {
            
        }
        
        @Override
        public void onDownloadStatusChanged(int downloadId, DownloadStatus status) {
            
        }
        
        @Override
        public void onDownloadSuccess(int downloadId) {

            // A record without a file path, or outside the update folder, is ignored, and the
            // callable then stays registered.
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(downloadId);
            if (downloadInfo == null || downloadInfo.getFilePath() == null) {
                return;
            }
            String filePath = downloadInfo.getFilePath();
            if (!filePath.startsWith(InternalStorageFileDirectory.update.getValue())) {
				return;
			}
            
            
            if (null != downloadListener) {
                downloadListener.onDownloadSuccess();
            }
            // Unregistered after the final event, so the next download registers it afresh.
            DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
        }
        
        
        
        @Override
        public void onDownloadInfoRemove(int downloadId) {

        }
        
        @Override
        public void onDownloadInfoAdd(int downloadId) {

        }
        
        @Override
        public void onDownloadError(int downloadId, int errorCode, String errorMsg) {

            // Same filter as on success; for a matching file, an error ends the download for the
            // listener through onDownloadFail.
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(
                   downloadId);
            if (downloadInfo == null || downloadInfo.getFilePath() == null) {
                return;
            }
            String filePath = downloadInfo.getFilePath();
            if (!filePath.startsWith(InternalStorageFileDirectory.update.getValue())) {
				return;
			}
            
            if (null != downloadListener) {
                downloadListener.onDownloadFail();
            }
            DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
            
        }
        
        @Override
        public void onCurrentSizeChanged(int downloadId, double downloadpercent, long speed) {
            // Progress keeps the callable registered, and the percent from the download manager is
            // passed on unchanged.
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(
                    downloadId);
            if (downloadInfo == null || downloadInfo.getFilePath() == null) {
                return;
            }
            String filePath = downloadInfo.getFilePath();
            if (!filePath.startsWith(InternalStorageFileDirectory.update.getValue())) {
				return;
			}
            
            if (null != downloadListener) {
                downloadListener.onDownloadProgress(downloadpercent);
            }
            
        }
    };
    
    @Override
    public boolean startUpdate(Context context) {
        
        // Returns false only for a null context or a failed signature check. When no single apk is
        // found, nothing is launched and true is still returned.
        if (context == null) {
            return false;
        }
        String updateApk = getApkFile();
        
        if (updateApk != null) {
            // Only an apk with the same package name and exactly the same set of signers as the
            // installed app is offered to the installer.
            if (!isSignedAsInstalledApp(context, updateApk)) {
                Logger.e(TAG, "update apk package or signature does not match installed app");
                return false;
            }
            // ACTION_VIEW with the package-archive type opens the system installer. NEW_TASK is
            // needed because the context need not be an activity.
            Intent  intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(updateApk)),
            "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    public void setDownLoadInfo(String path,String version,long packageSize) {
        Logger.i(TAG, "update setDownLoadInfo path = " + path + " version ="
                + version + " size=" + packageSize,true);
        // Overwrites all three fields at once; the caller keeps path, version and size consistent
        // with each other.
        this.downloadPath = path;
        this.downloadVersion = version;
        this.downloadPackageSize=packageSize;
    }
    
    @Override
    public String getVersionName(Context context) {
        
        // Returns null if the app's own package cannot be found, and checkUpdate then sends that
        // null.
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
        Logger.d(TAG, "update currentVersion name = " + version,false);
        return version;
    }
    
    private boolean isSignedAsInstalledApp(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signatures from the archive without installing it; an
        // unreadable file gives null and therefore false.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Signatures are compared as sets, so order does not matter but every signer must
            // match; for example, installed {A} against archive {A, B} fails.
            return installed.signatures != null && installed.signatures.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed.signatures))
                            .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
            return false;
        }
    }
    
    @Override
    public void cancelDownload() {
        // Only unregisters the callable, so the stored listener hears no further progress, success
        // or failure.
        DownloadManagerFactory.getDownloadManager().removeDownloadCallable(fileDownloadCallable);
    }
    
    private String getApkFile() {
        
        File fileFold = new File(UpdateConstant.UPDATE_PATH);
        FileFilter fileFilter = new FileFilter() {
            
            @Override
            public boolean accept(File pathname) {
                
                String fileName = pathname.getName();
                if (fileName == null) {
                    return false;
                }
                
                // Locale.US keeps the lower-casing independent of the device language.
                return fileName.toLowerCase(Locale.US).endsWith(".apk");
                
            }
        };
        
        File[] files = fileFold.listFiles(fileFilter);
        // Exactly one .apk is required. A missing folder, no apk, or two files such as a.apk and
        // b.APK all give null.
        if (files != null && files.length == 1) {
            return files[0].getAbsolutePath();
        }
        return null;
    }

    

    /**
     * Static, so it can run without a manager. It deletes every .apk in the update folder, ignores
     * the delete results, and does nothing if the folder is missing.
     */
    public static void clearApkFile() {
        
        File fileFold = new File(UpdateConstant.UPDATE_PATH);
        FileFilter fileFilter = new FileFilter() {
            
            @Override
            public boolean accept(File pathname) {
                
                String fileName = pathname.getName();
                if (fileName == null) {
                    return false;
                }
                
                return fileName.toLowerCase(Locale.US).endsWith(".apk");
                
            }
        };
        
        File[] files = fileFold.listFiles(fileFilter);
        if (files != null && files.length >= 1) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
