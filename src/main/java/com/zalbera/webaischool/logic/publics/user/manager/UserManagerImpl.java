/*
 * Keeps the signed-in user in two places: one row in the user table, with login name and password
 * encrypted by ThreeDESUtil, and an in-memory plaintext copy that serves later reads.
 * setCurrentUser replaces both the row and the cache, and getCurrentUser refills the cache from
 * the row when the cache lacks an id, a login name or a password. The class also sends user-info
 * and unbind requests. It wipes local app directories and preferences before exiting the process.
 * It decides whether the portrait image is already on disk or must be downloaded or resumed,
 * recording the active download id in shared preferences.
 */
package com.zalbera.webaischool.logic.publics.user.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.encrypt.ThreeDESUtil;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.sdcardspace.StorageServiceFactory;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.appprocess.interfaces.IApplicationProcess;
import com.zalbera.webaischool.logic.publics.login.response.LoginRsp;
import com.zalbera.webaischool.logic.publics.user.dao.UserDao;
import com.zalbera.webaischool.logic.publics.user.interfaces.IGetUserInfoRequestListener;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUnbindUserInfoRequestListener;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUserManager;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.publics.user.request.GetUserInfoRequest;
import com.zalbera.webaischool.logic.publics.user.request.UnbindUserInfoRequest;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadMatchInfo;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.download.interfaces.IDownloadManager;
import com.zalbera.webaischool.services.pool.ThreadPoolConstant;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.ExternalStorageFileDirectory;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesKeyInfo;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManager;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManagerFactory;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.util.List;

/**
 * 用户操作实现类。
 */
public class UserManagerImpl implements IUserManager {
	/**
	 * The saved portrait path is the internal portrait directory value followed by this name, and
	 * the same name is passed as the download's display name.
	 */
	private String IMAGENAME_PORTRAIT = "portrait.jpg";
	private final UserDao userDao;
	/**
	 * Plaintext copy of the stored user; it stays null until getCurrentUser finds a row or
	 * setCurrentUser is called.
	 */
	private User currentUser;

	public UserManagerImpl() {
		// The DAO is bound to the database at the configured default user database path, so every
		// instance reads and writes the same t_user table.
		userDao = DaoManagerFactory.getDaoManger(propertieConfigInfo.userDatabasePath.getDefaultValue()).getDataHelper(UserDao.class, User.class);
	}

	@Override
	public User getCurrentUser() {
		// The cache is used only when it has a user id and a non-empty login name and password;
		// otherwise the table is read again.
		if (currentUser != null && currentUser.getUserId() != null && !StringUtil.isNull(currentUser.getLoginName()) && !StringUtil.isNull(currentUser.getPassword())) {
			return currentUser;
		} else {
			// Reads every row without filters; setCurrentUser deletes all rows before it inserts,
			// so the first row is the only one it has written.
			List<User> users = userDao.query(null, User.class, null, null, null);
			if (users.size() > 0) {
				// The decrypted fields are set on the result of copyEntity, not on the queried
				// entity itself.
				currentUser = users.get(0).copyEntity();
				// Only non-empty stored values are decrypted, which mirrors setCurrentUser
				// encrypting only non-empty values.
				if (!TextUtils.isEmpty(currentUser.getPassword())) {
					currentUser.setPassword(ThreeDESUtil.getDecodeString("PLACEHOLDER_3DES_KEY", currentUser.getPassword()));
				}
				if (!TextUtils.isEmpty(currentUser.getLoginName())) {
					currentUser.setLoginName(ThreeDESUtil.getDecodeString("PLACEHOLDER_3DES_KEY", currentUser.getLoginName()));
				}
			}
			// When the table has no rows, the earlier cached value is returned unchanged, and it
			// can be null or a user missing its login name or password.
			return currentUser;
		}
	}

	@Override
	@DbTransactional
	public void setCurrentUser(User user) {
		// The cache receives the caller's plaintext values; encryption below is applied only to a
		// separate copy written to the table.
		currentUser = user.copyEntity();
		
		User dbUser = user.copyEntity();
		if (!TextUtils.isEmpty(user.getLoginName())) {
			String loginName = ThreeDESUtil.getEncryptString("PLACEHOLDER_3DES_KEY", user.getLoginName());
			dbUser.setLoginName(loginName);
		}
		if (!TextUtils.isEmpty(user.getPassword())) {
			String pwd = ThreeDESUtil.getEncryptString("PLACEHOLDER_3DES_KEY", user.getPassword());
			dbUser.setPassword(pwd);
		}
		// Deleting all rows before the insert keeps the table at a single user, which
		// getCurrentUser relies on when it takes the first row.
		userDao.delete(null);
		userDao.insert(dbUser);
	}

	@Override
	public void getUserInfo(Context context, IGetUserInfoRequestListener getUserInfoRequestListener) {
		// The request is only built and sent here; its result reaches the caller through the
		// listener.
		GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(getUserInfoRequestListener);
		getUserInfoRequest.send();
	}
	
	/**
	 * 解绑用户信息
	 * 
	 * @param unbindUserInfoRequestListener
	 */
	@Override
	public void unbindUserInfo(IUnbindUserInfoRequestListener unbindUserInfoRequestListener){
		UnbindUserInfoRequest  unbindUserInfoRequest=new  UnbindUserInfoRequest(unbindUserInfoRequestListener);
		unbindUserInfoRequest.send();	
	}

	@Override
	public void unRegisterUserInfo() {
		// Both managers are fetched before the singleton cache is released, so clearing the
		// preferences and exiting the process at the end use these held references.
		IApplicationProcess iApplicationProcess = ApplicationProcessFactory.getIApplicationProcess();
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManagerFactory.getSharedPreferencesManager();
		SingletonFactory.releaseCache();
		
		// A failed deletion only shows a toast asking for a reboot; the remaining steps still run.
		File desTmpFile = new File(InternalStorageFileDirectory.webaischool_bak.getValue().toString());
		if(desTmpFile != null && desTmpFile.exists() && !FileUtil.deleteFile(desTmpFile)){
			SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.systemset_unbind_error_reboot);
		}
		File tmpFile = new File(InternalStorageFileDirectory.webaischool.getValue().toString());
		if (tmpFile != null && tmpFile.exists() && !FileUtil.deleteFile(tmpFile)) {
			SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.systemset_unbind_error_reboot);
		}

		// A total size of -1 is treated as no external storage, and then the external delete and
		// rename steps are skipped.
		if (StorageServiceFactory.getStorageService().getExternalTotalSpaceSize() != -1) {
			desTmpFile = new File(ExternalStorageFileDirectory.webaischool_bak.getValue().toString());
			if (desTmpFile != null && desTmpFile.exists() && !FileUtil.deleteFile(desTmpFile)) {
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.systemset_unbind_error_reboot);
			}

			// The external app directory is not deleted; it is renamed onto the backup path that
			// was just deleted above.
			tmpFile = new File(SDCardUtils.externalStoragePath + "webaischool");
			if (tmpFile.exists() && !tmpFile.renameTo(desTmpFile)) {
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.systemset_unbind_error_reboot);
			}
		}
		// Preferences are cleared and the process is exited only after every file step has been
		// attempted.
		sharedPreferencesManager.clearSharePrefValues();
		iApplicationProcess.realExitProcess();
	}

	/**
	 * 判断是否需要下载头像。
	 * @param portraitUrl
	 * @param portraitCallable
	 */
	@Override
	public String checkDownloadPortrait(String portraitUrl, IDownloadCallable portraitCallable) {
		// When StringUtil.isNull reports the URL as empty, nothing is fetched and null is
		// returned.
		if (StringUtil.isNull(portraitUrl)) {
			return null;
		}

		IDownloadManager downloadManager = DownloadManagerFactory.getDownloadManager();
		String saveFilePath = InternalStorageFileDirectory.portail.getValue() + IMAGENAME_PORTRAIT;
		// The existing download record for this URL and target path decides which of the three
		// branches below runs.
		DownloadInfo downloadInfo = downloadManager.findDownloadInfo(portraitUrl, saveFilePath);

		// 如果下载信息存在并且已经下载完成，文件匹配时不需要重新下载。
		if (downloadInfo != null && DownloadStatus.finished.getValue() == downloadInfo.getStatus().intValue()) {
			// A finished record counts only if the file still matches it; in that case the path is
			// returned and no download starts.
			DownloadMatchInfo downloadMatchInfo = downloadManager.findDownloadMatchInfo(saveFilePath);
			if (downloadMatchInfo == DownloadMatchInfo.downloadInfoMatch) {
				return saveFilePath;
			}
			// 重新下载。
			int downloadId = download(downloadManager, portraitUrl, saveFilePath, IMAGENAME_PORTRAIT, portraitCallable);
			// Every branch that starts or resumes a download stores its id under
			// downloadPortraitId in shared preferences.
			SharedPreferencesManagerFactory.getSharedPreferencesManager().setValue(SharedPreferencesKeyInfo.downloadPortraitId, downloadId);
		} else if (downloadInfo != null && DownloadStatus.failed.getValue() != downloadInfo.getStatus()) {
			if (portraitCallable != null) {
				downloadManager.removeDownloadCallable(portraitCallable);
				downloadManager.addDownloadCallable(portraitCallable);
			}
			downloadManager.resumeItem(downloadInfo.getId(), Priority.low);
			SharedPreferencesManagerFactory.getSharedPreferencesManager().setValue(SharedPreferencesKeyInfo.downloadPortraitId, downloadInfo.getId());
		} else {
			//没有下载信息或者下载失败过的均重新下载
			int downloadId = download(downloadManager, portraitUrl, saveFilePath, IMAGENAME_PORTRAIT, portraitCallable);
			SharedPreferencesManagerFactory.getSharedPreferencesManager().setValue(SharedPreferencesKeyInfo.downloadPortraitId, downloadId);
		}
		// Null means the portrait is not available locally yet, because a download was just
		// started or resumed.
		return null;
	}

	/**
	 * 下载头像。
	 * 
	 * @param downloadManager
	 * @param fileUrl
	 * @param savePath
	 * @param displayName
	 * @param portraitCallable
	 * @return 下载id
	 */
	private static int download(IDownloadManager downloadManager, String fileUrl, String savePath, String displayName, IDownloadCallable portraitCallable) {
		// Removing the callback before adding it keeps a single registration even when this method
		// is called repeatedly.
		if (portraitCallable != null) {
			downloadManager.removeDownloadCallable(portraitCallable);
			downloadManager.addDownloadCallable(portraitCallable);
		}
		
		//本地文件已存在时，先移除该文件的下载记录
		if(FileUtil.isFileExist(savePath)){
			// When the file already exists, every download record for that path is removed before
			// a new download is queued for it.
			List<DownloadInfo> downloadInfos = downloadManager.findDownloadInfo(savePath);
			if(downloadInfos != null && !downloadInfos.isEmpty()){
				for(DownloadInfo downloadInfo : downloadInfos){
					downloadManager.removeDownload(downloadInfo.getId(), null);
				}
			}
		}
		
		// The download is queued as a picture download at middle priority, and the returned id
		// goes back to checkDownloadPortrait to be stored.
		int downloadId = downloadManager.download(fileUrl, savePath, displayName, String.valueOf(ThreadPoolConstant.TYPE_PIC_DOWNLOAD), Priority.middle, null);
		return downloadId;
	}

	@Override
	public void saveUserInfo(LoginRsp rsp, String username, String password) {
	}
	
	/**
	 * 用户登出时，清除本地数据库的用户信息
	 */
	@Override
	public void loginOut(){
		// All user rows are deleted, so getCurrentUser can no longer reload a user from the table.
		SingletonFactory.releaseCache();
		userDao.delete(null);
	}
}
