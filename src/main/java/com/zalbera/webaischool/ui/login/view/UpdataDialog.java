/*
 * Shows an in-app update dialog that starts with a tips view and switches to a download view with
 * a progress bar and cancel, continue and redownload controls. A click on the update button sends
 * MSG_UPDATE to a handler, which clears earlier downloads of the update package and asks the
 * update manager to download it. The manager reports back through updateDownloadListener, whose
 * callbacks become handler messages. MyHandler dispatches those messages to the UI methods only
 * while the dialog is showing. A finished download is handed to the update manager and the dialog
 * closes. Logout is disabled while a download runs and is re-enabled on failure or cancel.
 */
package com.zalbera.webaischool.ui.login.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.service.utils.file.ZipFileUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.update.UpdateFactory;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateDownloadListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateManager;
import com.zalbera.webaischool.logic.publics.update.vo.UpdateConstant;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadStopMode;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.common.window.BaseDialog;
import com.zalbera.webaischool.ui.common.window.TeacherCommonDialog;
import com.zalbera.webaischool.ui.listener.OnClickAvoidForceListener;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class UpdataDialog extends BaseDialog {

	/** 日志tag **/
	private static final String TAG = UpdataDialog.class.getSimpleName();

	/** UI控件定义 **/
	private RelativeLayout mSettingLayout;
	private ImageView mSettingImg;// 设置图标
	private TextView mSettingTv;
	
	private Button cancelUpdata;
	private RelativeLayout tipsLayout;
	private RelativeLayout downloadLayout;
	
	private Button mUpdateBtn;// 更新按钮
	private Button mLogoutBtn;// 注销设备按钮
	private ProgressBar mProgressBar;//下载进度条
	private TextView mUpdatingTv;//正在下载，提示文本
	private Button mCancelUpdateBtn;// 取消更新按钮
	private Button mContinueDownloadBtn;//继续下载按钮
	private Button mRedownloadBtn;//重新下载按钮
	private TextView mVersionTv;//当前版本号

	private IUpdateManager updateManager = null;//更新管理器
	private Context mContext;
	
	/**
	 * Set by the cancel-update button and cleared by the update button; while true, the no-network
	 * and download-cancelled toasts are not shown.
	 */
	private Boolean isCancle = false;
	private Boolean isLoginWindow = false;

	private String downloadId;

	public UpdataDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public Boolean getIsLoginWindow() {
		return isLoginWindow;
	}

	public void setIsLoginWindow(Boolean isLoginWindow) {
		this.isLoginWindow = isLoginWindow;
	}

	/**
	 * Inflates updata_dialog, looks up every control and then applies the scaled sizes in
	 * formatLayout, so later code can rely on all view fields being set.
	 */
	@Override
	protected void onCreateFindView(Bundle savedInstanceState) {
		// 设置界面的布局样式
		setContentView(R.layout.updata_dialog);
		
		// 句柄寻址
		mSettingLayout = (RelativeLayout) findViewById(R.id.cd_setting_dialog);
		mSettingImg = (ImageView) findViewById(R.id.chinesedictation_setting_img);
		mSettingTv = (TextView) findViewById(R.id.chinesedictation_setting_tv);
	
		tipsLayout = (RelativeLayout)findViewById(R.id.updata_tips_layout);
		downloadLayout = (RelativeLayout)findViewById(R.id.updata_download_layout);
		mUpdateBtn = (Button) findViewById(R.id.chinesedictation_update_btn);
		mLogoutBtn = (Button) findViewById(R.id.chinesedictation_logout_btn);
		mUpdatingTv = (TextView) findViewById(R.id.chinesedictation_updating_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.chinesedictation_progressbar);
		mCancelUpdateBtn  = (Button) findViewById(R.id.chinesedictation_cancel_update_btn);
		mContinueDownloadBtn = (Button) findViewById(R.id.chinesedictation_continue_download_btn);
		
		
		mRedownloadBtn = (Button) findViewById(R.id.chinesedictation_redownload_btn);
		mVersionTv = (TextView) findViewById(R.id.chinesedictation_version_tv);
		
		cancelUpdata =(Button)findViewById(R.id.updata_cancel);
		
		formatLayout();
	}

	/**
	 * 格式化界面
	 */
	private void formatLayout() {
		//系统更新对话框
		// 设置
		ViewCalculateUtil.setViewLayoutParam(mSettingImg, 44, 44, 53, 0, 150, 0);
		ViewCalculateUtil.setViewLayoutParam(mSettingTv, RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT, 48,
								0, 12, 0);
		ViewCalculateUtil.setTextSize(mSettingTv, 36);
		ViewCalculateUtil.setViewLayoutParam(mUpdatingTv, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, 40,
				0, 0, 0);
		ViewCalculateUtil.setTextSize(mUpdatingTv, 30);
		// 提示layout
		ViewCalculateUtil.setViewLayoutParam(tipsLayout, 
				703, 
				350, 
				40, 0, 0, 0);
		ViewCalculateUtil.setViewLayoutParam(
				downloadLayout, 
				703, 
				350, 
				40, 0, 0, 0);
		// 设置对话框
		ViewCalculateUtil.setViewFrameLayoutParam(mSettingLayout, 500, 400,
							0, 0,
							0, 0);
		// 更新按钮
		final int width = 180;
		final int height = 60;
		final int bitwidth = 380;
		ViewCalculateUtil.setViewLayoutParam(mUpdateBtn, width, height,
							30, 0, 60, 0);
		ViewCalculateUtil.setTextSize(mUpdateBtn, 30);
		// 取消按钮
		ViewCalculateUtil.setViewLayoutParam(cancelUpdata, width, height,
				0, 0, 35, 0);
		ViewCalculateUtil.setTextSize(cancelUpdata, 30);
		// 注销按钮
		ViewCalculateUtil.setViewLayoutParam(mLogoutBtn, width, height,
							0, 0, 100, 0);
		// This button, the continue button and the redownload button set their text size as raw
		// pixels taken from UIUtils height scaling of 30, rather than through
		// ViewCalculateUtil.setTextSize.
		mLogoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.getInstance(mContext).getHeight(
						30));
		// 进度条
		ViewCalculateUtil.setViewLayoutParam(mProgressBar, bitwidth, 15,
							28, 0, 0, 0);

		// 取消更新按钮
		ViewCalculateUtil.setViewLayoutParam(mCancelUpdateBtn, bitwidth, height,
							20, 0, 0, 0);
		ViewCalculateUtil.setTextSize(mCancelUpdateBtn, 30);
		// 继续下载按钮
		ViewCalculateUtil.setViewLayoutParam(mContinueDownloadBtn, width, height,
											30, 0, 0, 0);
		mContinueDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.getInstance(mContext).getHeight(
						30));
		//重新下载按钮
		ViewCalculateUtil.setViewLayoutParam(mRedownloadBtn, width, height,
							0, 16, 0, 0);
		mRedownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				UIUtils.getInstance(mContext).getHeight(
						30));
		//版本号
		ViewCalculateUtil.setViewLayoutParam(mVersionTv, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, 0,
				25, 0, 0);
		ViewCalculateUtil.setTextSize(mVersionTv, 25);
	}

	@Override
	protected void onCreateAddListener(Bundle savedInstanceState) {
		mUpdateBtn.setOnClickListener(onClickListener);
	
		mLogoutBtn.setOnClickListener(onClickListener);
		mCancelUpdateBtn.setOnClickListener(onClickListener);
		mContinueDownloadBtn.setOnClickListener(onClickListener);
		mRedownloadBtn.setOnClickListener(onClickListener);
		cancelUpdata.setOnClickListener(onClickListener);
	}

	/**
	 * The click handlers and the download methods all call updateManager, so they depend on this
	 * having been assigned first.
	 */
	@Override
	protected void onCreateInitData(Bundle savedInstanceState) {
		updateManager = UpdateFactory.getUpdateManager();
	}

	/**
	 * A single listener serves every button and switches on the view id; ids with no case fall
	 * through to default and do nothing.
	 */
	private OnClickAvoidForceListener onClickListener = new OnClickAvoidForceListener() {

		@Override
		public void onClickAvoidForce(View v) {
			switch (v.getId()) {
		
			case R.id.chinesedictation_update_btn://去更新
				// Resets the cancel flag so that toasts for a fresh download are shown again.
				isCancle = false;
				myHandler.sendEmptyMessage(MSG_UPDATE);
				break;
			case R.id.chinesedictation_logout_btn://注销设备
				// Asks for confirmation before unregistering the user. Touching outside cannot
				// dismiss the prompt, and the negative button only closes it.
				final TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(
						mContext);
				builder.setTitle(getContext()
						.getString(R.string.common_info));
				builder.setMessage(getContext().getString(
						R.string.systemset_is_unbind));
				builder.setPositiveButton(getContext()
						.getString(R.string.common_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UserFactory.getUserManager()
										.unRegisterUserInfo();
							}
						});
				builder.setNegativeButton(
						getContext().getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				final TeacherCommonDialog tipDialog = builder.create();
				tipDialog.setCanceledOnTouchOutside(false);
				tipDialog.show();
				break;
			
			case R.id.chinesedictation_cancel_update_btn://取消下载
				// After the download is cancelled and the dialog dismissed, every control is reset
				// to the initial tips state, so the next show starts from the update prompt with
				// logout enabled.
				updateManager.cancelDownload();
				dismiss();
				isCancle = true;
				mUpdateBtn.setVisibility(View.VISIBLE);
				mCancelUpdateBtn.setVisibility(View.GONE);
				mContinueDownloadBtn.setVisibility(View.GONE);
				mUpdatingTv.setVisibility(View.GONE);
				mRedownloadBtn.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				tipsLayout.setVisibility(View.VISIBLE);
				downloadLayout.setVisibility(View.GONE);
				mLogoutBtn.setEnabled(true);
				break;
			case R.id.chinesedictation_continue_download_btn://继续下载
				downLoadAPK(downloadId);
				break;
			case R.id.updata_cancel://取消
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Static and holding only a weak reference, so a pending message does not keep a closed dialog
	 * in memory.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<UpdataDialog> weakReference;

		public MyHandler(UpdataDialog updataDialog) {
			weakReference = new WeakReference<UpdataDialog>(
					updataDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdataDialog updataDialog = weakReference.get();

			// The progress value is logged even when the dialog is gone, before the showing check
			// below.
			if (msg.what == MSG_DOWNLOAD_PROGRESS) {
				Logger.i(TAG, "msg what " + (Double)msg.obj, false);
			}

			// Every message is dropped once the dialog has been collected or is not showing, so
			// results that arrive after dismiss() never reach the UI methods.
			if (updataDialog != null && updataDialog.isShowing()) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_UPDATE:
					updataDialog.handleMsgUpdate();
					break;
				case MSG_DOWNLOAD_SUCCESS:
					updataDialog.downloadSuccess();
					// Dismisses only after startUpdate has been called, so the install is
					// triggered first.
					updataDialog.dismiss();
					break;
				case MSG_DOWNLOAD_START:
					updataDialog.downloadStart();
					break;
				case MSG_DOWNLOAD_PROGRESS:
					updataDialog.refreshProgress(msg);
					break;
				case MSG_DOWNLOAD_CANCEL:
					updataDialog.cancelDownload();
					break;
				case MSG_DOWNLOAD_FAIL:
					updataDialog.downladFailed();
					break;
				}
			}
		}
	}

	/**
	 * The message codes evaluate to 1, 2, 3, 4, 5 and 8.
	 */
	private static final int MSG_UPDATE = 1;
	private static final int MSG_DOWNLOAD_SUCCESS = MSG_UPDATE + 1;
	private static final int MSG_DOWNLOAD_START = MSG_UPDATE + 2;
	private static final int MSG_DOWNLOAD_PROGRESS = MSG_UPDATE + 3;
	private static final int MSG_DOWNLOAD_CANCEL = MSG_UPDATE + 4;
	private static final int MSG_DOWNLOAD_FAIL = MSG_UPDATE + 7;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the
	 * dialog, which is where the listener's messages are then handled.
	 */
	private Handler myHandler = new MyHandler(this);

	/** 下载状态监听，转发到主线程处理 **/
	private final IUpdateDownloadListener updateDownloadListener = new IUpdateDownloadListener(){

		@Override
		public void onDownloadSuccess() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
		}// 下载完成

		@Override
		public void onDownloadStart() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
		}// 下载开始

		@Override
		public void onDownloadProgress(double downloadpercent) {
			// The percent is boxed into msg.obj as a Double, and refreshProgress casts it back.
			Message msg = new Message();
			
			msg.obj = downloadpercent;
			msg.what = MSG_DOWNLOAD_PROGRESS;
			
			myHandler.sendMessage(msg);
			
		}// 下载进度

		@Override
		public void onDownloadFail() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
		}// 下载失败

		@Override
		public void onDownloadCanceled() {
			myHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL);
		}// 取消下载		
	};

	/**
	 * Removes every download already registered under the UPDATE_APK path, so the new download
	 * does not collide with a stale entry. It then switches to the download view.
	 */
	private void handleMsgUpdate() {
		/** 默认移除以前的下载 **/
		List<DownloadInfo> sameFilePathDownload = DownloadManagerFactory
				.getDownloadManager().findDownloadInfo(UpdateConstant.UPDATE_APK);
		if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
			for (DownloadInfo d : sameFilePathDownload) {
				DownloadManagerFactory
						.getDownloadManager().removeDownload(d.getId(), null);
			}
		}
		tipsLayout.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mUpdateBtn.setVisibility(View.GONE);
		mCancelUpdateBtn.setVisibility(View.VISIBLE);
		
		// A null id is passed here, unlike the continue button, which passes the downloadId field.
		downLoadAPK(null);
				
		// Logout stays disabled during the download. A download failure or the cancel button
		// enables it again.
		mLogoutBtn.setEnabled(false);

	}

	/**
	 * Passes the application context, so the manager does not hold on to the dialog's context.
	 */
	private void downloadSuccess() {
		updateManager.startUpdate(mContext.getApplicationContext());
	}
	
	/**
	 * Resets the download view for a started download by hiding the retry controls and showing the
	 * start text. It also disables logout again, covering a restart through the continue button.
	 */
	private void downloadStart() {
		mProgressBar.setVisibility(View.VISIBLE);
		mUpdateBtn.setVisibility(View.GONE);
		mCancelUpdateBtn.setVisibility(View.VISIBLE);
		mContinueDownloadBtn.setVisibility(View.GONE);
		mRedownloadBtn.setVisibility(View.GONE);
		mUpdatingTv.setVisibility(View.VISIBLE);
		mUpdatingTv.setText(R.string.system_update_start_download);
		mLogoutBtn.setEnabled(false);
	}

	/**
	 * The value is treated as a fraction scaled by 100. For example 0.42 becomes 42 on the bar,
	 * while 0 or a negative value hides the bar and keeps its space. When no network is found,
	 * only a toast is shown, and only if the user has not cancelled.
	 */
	private void refreshProgress(Message msg) {
		double downloadpercent = (Double) msg.obj;
		if (CommonUtils.checkNet(mContext)) {
			mUpdatingTv.setVisibility(View.VISIBLE);
			mUpdatingTv.setText(R.string.system_update_downloading);
			Logger.i(TAG, "progress jindu " + downloadpercent * 100 , false);
			if (downloadpercent > 0) {
				
				mProgressBar.setProgress((int) (downloadpercent * 100));
				mProgressBar.setVisibility(View.VISIBLE);
				
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		} else {
			if(!isCancle){
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_no_net);
			}
		}
	}
	
	/**
	 * Only a toast is shown; the layout is left as it is, because the cancel button already resets
	 * the views itself.
	 */
	private void cancelDownload() {
		if(!isCancle){
			SingletonFactory.getInstance(ToastManager.class)
			.showMessage(R.string.system_update_downloadcancle);
		}
	}

	/**
	 * Only the toast and the logout state change here; the download view stays visible so the user
	 * can pick a retry control.
	 */
	private void downladFailed() {
		
		SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_downloadfail);
		
		mLogoutBtn.setEnabled(true);
	}
	
	
	/**
	 * Uses the application context and always registers the same listener, so every callback is
	 * routed through myHandler.
	 */
	private void downLoadAPK(String downloadId){
		updateManager.downloadUpdateFile(mContext.getApplicationContext(), downloadId, updateDownloadListener);
	}
	
	
	
	/**
	 * 检查升级包解压后的文件是否都存在
	 */
	public boolean checkLastUnFinishedStupApk(){ 
		// Starts true and is ANDed with each file's existence, so one missing file makes the
		// result false. A null list from the zip also gives false, while an empty list gives true.
		boolean ret = true;
		List<String> files = ZipFileUtil.getFilesCountOfZip(UpdateConstant.UPDATE_APK); 
		if (files == null){
			ret = false;
		}
		else
		{
			for(String f : files){
				// The path is built by plain string concatenation of UPDATE_PATH and the entry
				// name, with no separator added.
				File file = new File(UpdateConstant.UPDATE_PATH + f);
				ret &= file.exists();
			}
		}
		
		Logger.e(TAG, "\ufffd?\u67e5\u5347\u7ea7\u5305\u89e3\u538b\u6b63\u786e\u4e0e\u5426:"+ret);
		return ret;
	}
	
	/**
	 * Returns null when the package manager cannot find this app's own package, after printing the
	 * stack trace.
	 */
	public String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Looks up downloads by the update directory plus "update.zip" and checks only the first
	 * match. It cancels that download by hand unless its status already equals the finished value;
	 * a null or empty lookup does nothing.
	 */
	public void closeUpdate(){
		String file = InternalStorageFileDirectory.update.getValue() + "update.zip";
		
		List<DownloadInfo> sameFilePathDownload = DownloadManagerFactory
				.getDownloadManager().findDownloadInfo(file);
		if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
			DownloadInfo downloadInfo = sameFilePathDownload.get(0);
			// Compares the status with equals against DownloadStatus.finished.getValue(), so
			// getStatus() must be non-null here.
			if(!downloadInfo.getStatus().equals(DownloadStatus.finished.getValue())){
				DownloadManagerFactory.getDownloadManager().cancel(downloadInfo.getId(), null, 
									DownloadStopMode.hand);
			}
		}
	}
}
