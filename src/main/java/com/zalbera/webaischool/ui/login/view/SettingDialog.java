/*
 * Settings dialog that saves a school server address, checks for and downloads an app update, and
 * logs the user out after confirmation. The update path runs from the update button through
 * checkUpdate to onCheckEnd, which posts MSG_UPDATE; handleMsgUpdate then either offers to
 * continue or redo an existing download record for UPDATE_APK, or starts a new download through
 * downLoadAPK. Download listener callbacks become Handler messages, and MyHandler passes them to
 * the UI methods only while the dialog is showing. The download id and the cancel flag are shared
 * between the click handler, the handler-driven methods and the listeners. setIsLoginWindow must
 * be called before onCreateFindView runs, because that method reads the flag once to hide the
 * update and logout buttons.
 */
package com.zalbera.webaischool.ui.login.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.config.Configurator;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.file.ZipFileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.update.UpdateFactory;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateCheckListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateDownloadListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateManager;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoRsp;
import com.zalbera.webaischool.logic.publics.update.vo.UpdateConstant;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IRemoveDownloadCallable;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadStopMode;
import com.zalbera.webaischool.ui.common.window.BaseDialog;
import com.zalbera.webaischool.ui.common.window.TeacherCommonDialog;
import com.zalbera.webaischool.ui.listener.OnClickAvoidForceListener;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SettingDialog extends BaseDialog {

    /**
     * Log tag used by checkLastUnFinishedStupApk.
     */
    private static final String TAG = SettingDialog.class.getSimpleName();

    /**
     * getSetPlatfromIp places this scheme before the trimmed host text.
     */
    private static final String URL_PREFIX = "http://";

    /**
     * getSetPlatfromIp appends this path after the port.
     */
    private static final String URL_SUFFIX = "/cloudzone";

    /**
     * 开始更新
     */
    private static final int MSG_UPDATE = 1;

    /**
     * APK下载成功
     */
    private static final int MSG_DOWNLOAD_SUCCESS = 2;

    /**
     * APK下载开始
     */
    private static final int MSG_DOWNLOAD_START = 3;

    /**
     * 下载进度
     */
    private static final int MSG_DOWNLOAD_PROGRESS = 4;

    /**
     * 下载取消
     */
    private static final int MSG_DOWNLOAD_CANCEL = 5;

    /**
     * 升级包解压开始
     */
    private static final int MSG_UNZIP_START = 6;

    /**
     * 升级包解压完成
     */
    private static final int MSG_UNZIP_END = 7;

    /**
     * 下载失败
     */
    private static final int MSG_DOWNLOAD_FAIL = 8;

    /**
     * 解压失败
     */
    private static final int MSG_UNZIP_FAIL = 9;

    /**
     * The context passed to the constructor, kept for string lookups, the network check, UIUtils
     * sizing and the application context given to the update manager.
     */
    private Context mContext;

    /**
     * Assigned in onCreateInitData. The cancel button and downLoadAPK call through it, so they
     * depend on that method having run first.
     */
    private IUpdateManager updateManager = null;

    private EditText mIpEdit;

    private EditText mPortEdit;

    private TextView mIpTv;

    private TextView mPortTv;

    private Button mChangePortalBtn;

    private ImageView mSettingImg;

    private TextView mSettingTv;

    private TextView mCheckTipTv;

    private RelativeLayout mPortalLayout;

    private RelativeLayout mSettingLayout;

    /**
     * Set to true only by the cancel button and reset to false by the update button. While true,
     * it suppresses the no-network toast in refreshProgress and the cancel toast in
     * cancelDownload, because the user stopped the download on purpose.
     */
    private Boolean isCancle = false;

    /**
     * Read only in onCreateFindView. Changing it after the views are built has no effect on button
     * visibility.
     */
    private Boolean isLoginWindow = false;

    private Button mUpdateBtn;

    private Button mLogoutBtn;

    private TextView mUpdatingTv;

    private ProgressBar mProgressBar;

    private Button mCancelUpdateBtn;

    private Button mContinueDownloadBtn;

    private Button mRedownloadBtn;

    private TextView mVersionTv;

    /**
     * String form of the integer id of an existing download record, set only in handleMsgUpdate's
     * resume branch. The continue button passes it to downLoadAPK, and the redownload button
     * parses it back with Integer.parseInt.
     */
    private String downloadId;

    /**
     * Value read from the maischool_url setting. A non-empty value prefills the IP field.
     */
    private String platfromIp;

    public SettingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public Boolean getIsLoginWindow() {
        return isLoginWindow;
    }


    public void setIsLoginWindow(Boolean isLoginWindow) {
        this.isLoginWindow = isLoginWindow;
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup would find
        // nothing.
        this.setContentView(R.layout.assessmentcenter_setting_dialog);

        mSettingLayout = (RelativeLayout) findViewById(R.id.cd_setting_dialog);
        mSettingImg = (ImageView) findViewById(R.id.chinesedictation_setting_img);
        mSettingTv = (TextView) findViewById(R.id.chinesedictation_setting_tv);
        mCheckTipTv = (TextView) findViewById(R.id.chinesedictation_portal_check_tv);

        mPortalLayout = (RelativeLayout) findViewById(R.id.chinesedictation_portal_layout);
        mIpTv = (TextView) findViewById(R.id.chinesedictation_ip);
        mIpEdit = (EditText) findViewById(R.id.chinesedictation_ip_edit);
        mPortTv = (TextView) findViewById(R.id.chinesedictation_port);
        mPortEdit = (EditText) findViewById(R.id.chinesedictation_port_edit);
        mChangePortalBtn = (Button) findViewById(R.id.chinesedictation_change_portal_btn);

        mUpdateBtn = (Button) findViewById(R.id.chinesedictation_update_btn);
        mLogoutBtn = (Button) findViewById(R.id.chinesedictation_logout_btn);
        mUpdatingTv = (TextView) findViewById(R.id.chinesedictation_updating_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.chinesedictation_progressbar);
        mCancelUpdateBtn = (Button) findViewById(R.id.chinesedictation_cancel_update_btn);
        mContinueDownloadBtn = (Button) findViewById(R.id.chinesedictation_continue_download_btn);
        mRedownloadBtn = (Button) findViewById(R.id.chinesedictation_redownload_btn);
        mVersionTv = (TextView) findViewById(R.id.chinesedictation_version_tv);

        // INVISIBLE rather than GONE, so the hidden buttons still keep their space and the layout
        // below them does not shift.
        if (isLoginWindow) {
            //登录页面时更新按钮和注销按钮不显示
            mUpdateBtn.setVisibility(View.INVISIBLE);
            mLogoutBtn.setVisibility(View.INVISIBLE);
        }
        // Sizing runs after all views are found, because formatLayout touches every field assigned
        // above.
        formatLayout();
    }

    private void formatLayout() {
        // The numbers passed to ViewCalculateUtil are width, height and four margins. They are the
        // same kind of values used for every view below, so one view can be resized without
        // touching the others.
        ViewCalculateUtil.setViewFrameLayoutParam(mSettingLayout, 703, 764, 0, 0, 0, 0);
        ViewCalculateUtil.setViewLayoutParam(mSettingImg, 44, 44, 53, 0, 248, 0);
        ViewCalculateUtil.setViewLayoutParam(mSettingTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 48, 0, 12, 0);
        ViewCalculateUtil.setTextSize(mSettingTv, 40);
        ViewCalculateUtil.setViewLayoutParam(mCheckTipTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 5, 0, 0, 0);
        ViewCalculateUtil.setTextSize(mCheckTipTv, 28);
        ViewCalculateUtil.setViewLayoutParam(mPortalLayout, 585, 158, 50, 0, 0, 0);
        ViewCalculateUtil.setViewLayoutParam(mIpTv, 215, 79, 0, 0, 0, 0);
        ViewCalculateUtil.setTextSize(mIpTv, 30);
        ViewCalculateUtil.setViewLayoutParam(mIpEdit, LayoutParams.MATCH_PARENT, 79, 0, 0, 0, 0);
        // Edit texts and buttons get their text size in raw pixels from UIUtils.getHeight(30),
        // instead of through ViewCalculateUtil.setTextSize as the labels do.
        mIpEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mPortTv, 215, 79, 0, 0, 0, 0);
        ViewCalculateUtil.setTextSize(mPortTv, 30);
        ViewCalculateUtil.setViewLayoutParam(mPortEdit, LayoutParams.MATCH_PARENT, 79, 0, 0, 0, 0);
        mPortEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mChangePortalBtn, 585, 88, 13, 0, 0, 0);
        mChangePortalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mUpdateBtn, 585, 88, 0, 16, 0, 0);
        mUpdateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mLogoutBtn, 585, 88, 0, 69, 0, 0);
        mLogoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mUpdatingTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 41, 0, 0, 0);
        ViewCalculateUtil.setTextSize(mUpdatingTv, 25);
        ViewCalculateUtil.setViewLayoutParam(mProgressBar, 585, 15, 77, 0, 0, 0);
        ViewCalculateUtil.setViewLayoutParam(mCancelUpdateBtn, 585, 88, 0, 16, 0, 0);
        mCancelUpdateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mContinueDownloadBtn, 250, 88, 0, 16, 0, 0);
        mContinueDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mRedownloadBtn, 250, 88, 0, 16, 0, 0);
        mRedownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(mContext).getHeight(30));
        ViewCalculateUtil.setViewLayoutParam(mVersionTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 25, 0, 0);
        ViewCalculateUtil.setTextSize(mVersionTv, 25);
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
        // All six buttons share one listener, which dispatches on the view id.
        mChangePortalBtn.setOnClickListener(onClickListener);
        mUpdateBtn.setOnClickListener(onClickListener);
        mLogoutBtn.setOnClickListener(onClickListener);
        mCancelUpdateBtn.setOnClickListener(onClickListener);
        mContinueDownloadBtn.setOnClickListener(onClickListener);
        mRedownloadBtn.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        // Stores the manager used later for cancelling and downloading. The update button calls
        // UpdateFactory.getUpdateManager() directly instead.
        updateManager = UpdateFactory.getUpdateManager();
        platfromIp = SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.maischool_url);
        // An empty or null saved value leaves the IP field as the layout defines it.
        if (!StringUtil.isNull(platfromIp)) {
            mIpEdit.setText(platfromIp);
        }
        // getVersionName returns null when the package lookup fails, and then the version label
        // keeps its layout text.
        String versionName = getVersionName(mContext.getApplicationContext());
        if (versionName != null) {
            mVersionTv.setText(mContext.getString(R.string.common_current_version) + versionName);
        }
    }

    /**
     * All setting reads and writes in this dialog go through the AiSchoolConfigurator singleton,
     * typed as Configurator.
     */
    private static Configurator getConfigurator() {
        return SingletonFactory.getInstance(AiSchoolConfigurator.class);
    }

    /**
     * 用户设置的平台Ip
     */
    private String getSetPlatfromIp() {
        // Joins URL_PREFIX, the trimmed IP text, a colon, the trimmed port text and URL_SUFFIX.
        // Nothing is validated, so with both fields empty the result is the prefix, a colon and
        // the suffix.
        String platformUrl = URL_PREFIX + mIpEdit.getText().toString().trim()
                + ":" + mPortEdit.getText().toString().trim() + URL_SUFFIX;
        return platformUrl;
    }

    /**
     * 验证输入的IP和端口是否合法
     */
    private void verificationInputData() {
        // Reports problems only through toasts and returns nothing, so a caller cannot tell
        // whether the input passed.
        String ipStr = mIpEdit.getText().toString().trim();
        if (StringUtil.isNull(ipStr)) {
            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.interaction_exercise_request_data_empty);
            return;
        }
        String portStr = mPortEdit.getText().toString().trim();
        if (StringUtil.isNull(portStr)) {
            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.interaction_exercise_request_data_empty);
            return;
        }
        // This check does not return, unlike the two empty checks above, so it is the last message
        // shown.
        if (ipStr.startsWith("_") || ipStr.endsWith("_")) {
            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.systemset_portal_url_verification);
        }
    }

    /**
     * Asks for confirmation before modifyPlatformIp writes the address. The negative button has an
     * empty handler, so cancelling writes nothing.
     */
    private void isSureToModify(final String platformIp) {
        TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.common_info));
        builder.setMessage(getContext().getString(R.string.systemset_portal_issure_modify));
        builder.setPositiveButton(getContext().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                modifyPlatformIp(platformIp);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        TeacherCommonDialog tipDialog = builder.create();
        // Turning off outside-touch cancel means the dialog closes only through one of its
        // buttons.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    private void modifyPlatformIp(String platformIp) {
        // Writes the platformIP key into the properties file under external storage. The
        // change-portal button writes maischool_url into the configDirPath default directory
        // instead, so the two paths update different keys in possibly different files.
        getConfigurator().setValue(Environment.getExternalStorageDirectory() + File.separator + AppConstants.APP_PROPERTIES,
                propertieConfigInfo.platformIP.getKey(), platformIp);
        TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.common_info));
        builder.setMessage(getContext().getString(R.string.systemset_portal_modify_success));
        // The success dialog has only a confirm button, and confirming unregisters the user, so a
        // changed platform address always ends in a logout from this dialog.
        builder.setPositiveButton(getContext().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                UserFactory.getUserManager().unRegisterUserInfo();
            }
        });
        TeacherCommonDialog tipDialog = builder.create();
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    /**
     * One handler for every button, chosen by view id.
     */
    private OnClickAvoidForceListener onClickListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.chinesedictation_change_portal_btn:
                    // Only the trimmed IP text is saved. The port field is not read here, and an
                    // empty entry saves nothing and shows no message.
                    String schoolUrl = mIpEdit.getText().toString().trim();
                    if (!schoolUrl.isEmpty()) {
                        getConfigurator().setValue(propertieConfigInfo.configDirPath.getDefaultValue() + File.separator + AppConstants.APP_PROPERTIES,
                                propertieConfigInfo.maischool_url.getKey(), schoolUrl);
                    }
                    break;
                case R.id.chinesedictation_update_btn:
                    isCancle = false;
                    // The update check runs only with a network connection. Its result arrives in
                    // updateCheckListener, whose onCheckEnd posts MSG_UPDATE when an update is
                    // needed.
                    if (CommonUtils.checkNet(mContext)) {

                        UpdateFactory.getUpdateManager().checkUpdate(mContext.getApplicationContext(), updateCheckListener);
                    } else {
                        SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_no_net);
                    }
                    break;
                case R.id.chinesedictation_logout_btn:
                    // Logging out needs a second confirmation. Only the positive button
                    // unregisters the user.
                    TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(mContext);
                    builder.setTitle(getContext().getString(R.string.common_info));
                    builder.setMessage(getContext().getString(R.string.systemset_is_unbind));
                    builder.setPositiveButton(getContext().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            UserFactory.getUserManager().unRegisterUserInfo();
                        }
                    });
                    builder.setNegativeButton(getContext().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                    TeacherCommonDialog tipDialog = builder.create();
                    tipDialog.setCanceledOnTouchOutside(false);
                    tipDialog.show();
                    break;
                case R.id.chinesedictation_cancel_update_btn:
                    // Stops the download, then sets isCancle so the cancel callback and any later
                    // no-network progress message stay silent. The rest of the case restores the
                    // idle layout: only the update button is visible, and portal change and logout
                    // are enabled again.
                    updateManager.cancelDownload();
                    isCancle = true;
                    mUpdateBtn.setVisibility(View.VISIBLE);
                    mCancelUpdateBtn.setVisibility(View.GONE);
                    mContinueDownloadBtn.setVisibility(View.GONE);
                    mUpdatingTv.setVisibility(View.GONE);
                    mRedownloadBtn.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mChangePortalBtn.setEnabled(true);
                    mLogoutBtn.setEnabled(true);
                    break;
                case R.id.chinesedictation_continue_download_btn:
                    // Continues the record whose id handleMsgUpdate stored.
                    downLoadAPK(downloadId);
                    break;
                case R.id.chinesedictation_redownload_btn:
                    // Removes the stored record first. Only after removal succeeds is the
                    // downloading layout shown through MSG_DOWNLOAD_START and a new download
                    // started with a null id. When removal fails nothing happens, and the continue
                    // and redownload buttons stay on screen.
                    DownloadManagerFactory.getDownloadManager().removeDownload(Integer.parseInt(downloadId),new IRemoveDownloadCallable() {
                        @Override
                        public void onSuccess(int downloadid) {
                            myHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
                            downLoadAPK(null);
                        }

                        @Override
                        public void onFailed(int downloadid) {
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * onSuccess is empty, so the decision to update rests only on the isNeedUpdate flag passed to
     * onCheckEnd.
     */
    private final IUpdateCheckListener updateCheckListener = new IUpdateCheckListener() {
        @Override
        public void onSuccess(CheckUpgradeInfoRsp m) {
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.common_net_request_error);
        }

        @Override
        public void onCheckEnd(boolean isNeedUpdate) {
            if (isNeedUpdate){
                // Going through the handler lets handleMsgUpdate change views on the handler's
                // thread instead of in the callback.
                myHandler.sendEmptyMessage(MSG_UPDATE);
            }else {
                SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_none);
            }
        }
    };

    /**
     * Static, holding the dialog through a WeakReference, so queued messages do not keep a closed
     * dialog in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SettingDialog> weakReference;

        public MyHandler(SettingDialog settingDialog) {
            this.weakReference = new WeakReference<>(settingDialog);
        }
        @Override
        public void handleMessage(Message msg) {
            SettingDialog settingDialog = weakReference.get();
            // Messages that arrive after the dialog is collected or dismissed are dropped, so no
            // view is changed on a dialog that is no longer showing.
            if (settingDialog == null || !settingDialog.isShowing()) {
                return;
            }
            super.handleMessage(msg);
            // Each message code maps to one UI method. Codes that match no case are ignored.
            switch (msg.what) {
                case MSG_UPDATE:
                    settingDialog.handleMsgUpdate();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    settingDialog.downloadSuccess();
                    break;
                case MSG_DOWNLOAD_START:
                    settingDialog.downloadStart();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    settingDialog.refreshProgress(msg);
                    break;
                case MSG_DOWNLOAD_CANCEL:
                    settingDialog.cancelDownload();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    settingDialog.downladFailed();
                    break;
                case MSG_UNZIP_START:
                    settingDialog.startUnzip();
                    break;
                case MSG_UNZIP_FAIL:
                    settingDialog.unzipFail();
                    break;
                case MSG_UNZIP_END:
                    settingDialog.unzipSuccess(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * UPDATE_APK, the file UpdateManager downloads to, identifies the update download. An existing
     * record offers continue or redownload with its saved progress, and otherwise a new download
     * starts at once.
     */
    private void handleMsgUpdate() {
        String updatePath = UpdateConstant.UPDATE_APK;
        List<DownloadInfo> sameFilePathDownload = DownloadManagerFactory.getDownloadManager().findDownloadInfo(updatePath);
        if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
            // A record whose file no longer exists on disk is removed. The list is then
            // treated as empty, so a fresh download starts instead of a resume.
            if (!FileUtil.isFileExist(updatePath)) {
                for (DownloadInfo d : sameFilePathDownload) {
                    DownloadManagerFactory.getDownloadManager().removeDownload(d.getId(), null);
                }
                sameFilePathDownload = null;
            }
        }
        if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
            // Only the first matching record is used, even when more than one shares the path.
            downloadId = sameFilePathDownload.get(0).getId() + "";
            mUpdateBtn.setVisibility(View.GONE);
            mContinueDownloadBtn.setVisibility(View.VISIBLE);
            mRedownloadBtn.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // 设置进度条进度
            DownloadInfo downloadInfo = DownloadManagerFactory.getDownloadManager().findDownloadInfo(Integer.parseInt(downloadId));
            // Fraction of bytes received, scaled to 0–100 for the bar. For example, 3,000,000 of
            // 10,000,000 bytes gives 0.3 and a progress of 30.
            double downloadpercent = (double) downloadInfo.getCurrentLen() / downloadInfo.getTotalLen().longValue();
            mProgressBar.setProgress((int) (100 * downloadpercent));

        } else {
            mUpdateBtn.setVisibility(View.GONE);
            mCancelUpdateBtn.setVisibility(View.VISIBLE);
            downLoadAPK(null);
        }
        // Portal change and logout stay disabled while an update runs. A download failure or the
        // cancel button re-enables them.
        mChangePortalBtn.setEnabled(false);
        mLogoutBtn.setEnabled(false);
    }

    /**
     * Has an empty body, so MSG_DOWNLOAD_SUCCESS leaves the layout as it was during the download.
     */
    private void downloadSuccess() {
    }

    /**
     * Switches to the downloading layout: only the progress bar, the cancel button and the status
     * text are shown. Portal change and logout are disabled, matching handleMsgUpdate.
     */
    private void downloadStart() {
        mProgressBar.setVisibility(View.VISIBLE);
        mUpdateBtn.setVisibility(View.GONE);
        mCancelUpdateBtn.setVisibility(View.VISIBLE);
        mContinueDownloadBtn.setVisibility(View.GONE);
        mRedownloadBtn.setVisibility(View.GONE);
        mUpdatingTv.setVisibility(View.VISIBLE);
        mUpdatingTv.setText(R.string.system_update_start_download);
        mChangePortalBtn.setEnabled(false);
        mLogoutBtn.setEnabled(false);
    }

    private void refreshProgress(Message msg) {
        // msg.obj holds the Double boxed in onDownloadProgress, a fraction where 0.42 becomes
        // progress 42.
        double downloadpercent = (Double) msg.obj;
        // Network state is checked on every progress message. While offline, the bar is left
        // untouched and a toast is shown unless the user cancelled.
        if (CommonUtils.checkNet(mContext)) {
            mUpdatingTv.setVisibility(View.VISIBLE);
            mUpdatingTv.setText(R.string.system_update_downloading);
            if (downloadpercent > 0) {
                mProgressBar.setProgress((int) (100 * downloadpercent));
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!isCancle) {
                //网络中断下载显示
                SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_no_net);
            }
        }
    }

    /**
     * Shows the cancel toast only when the cancel did not come from the cancel button, for example
     * when the manager stopped the download itself.
     */
    private void cancelDownload() {
        if (!isCancle) {
            SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_downloadcancle);
        }
    }

    /**
     * Re-enables portal change and logout, but leaves the progress views as they were.
     */
    private void downladFailed() {
        SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.system_update_downloadfail);
        mChangePortalBtn.setEnabled(true);
        mLogoutBtn.setEnabled(true);
    }

    private void unzipFail() {
    }

    /**
     * Hides the bar and the cancel button during unpacking, so unpacking cannot be cancelled from
     * this dialog.
     */
    private void startUnzip() {
        mProgressBar.setVisibility(View.INVISIBLE);
        mCancelUpdateBtn.setVisibility(View.INVISIBLE);
        mUpdatingTv.setText(R.string.system_update_beginunzippackage);
    }

    private void unzipSuccess(Message msg) {
        // msg.obj must be a Boolean. A false value makes the status text visible but leaves its
        // previous text in place.
        boolean isUnzipSuccess = (Boolean) msg.obj;
        mUpdatingTv.setVisibility(View.VISIBLE);
        if (isUnzipSuccess) {
            mUpdatingTv.setText(R.string.system_update_finishunzippackage);
        }
    }

    /**
     * Every callback only posts a message, so all view changes happen in MyHandler.handleMessage,
     * on the handler's thread.
     */
    private final IUpdateDownloadListener updateDownloadListener = new IUpdateDownloadListener() {
        @Override
        public void onDownloadSuccess() {
            myHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
        }

        @Override
        public void onDownloadStart() {
            myHandler.sendEmptyMessage(MSG_DOWNLOAD_START);
        }

        @Override
        public void onDownloadProgress(double downloadpercent) {
            // The progress value travels in msg.obj as a boxed Double, which refreshProgress casts
            // back.
            Message msg = new Message();
            msg.obj = downloadpercent;
            msg.what = MSG_DOWNLOAD_PROGRESS;
            myHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadFail() {
            myHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);

        }

        @Override
        public void onDownloadCanceled() {
            myHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL);
        }
    };

    /**
     * Built during field initialization with the no-argument Handler constructor, so it is bound
     * to the Looper of the thread that constructs the dialog. The listeners above reach it only
     * when they are called, after construction.
     */
    private Handler myHandler = new MyHandler(this);

    /**
     * Callers pass the stored downloadId to continue that record, and null for a new download.
     * Progress and results come back through updateDownloadListener.
     */
    private void downLoadAPK(String downloadId) {
        updateManager.downloadUpdateFile(mContext.getApplicationContext(), downloadId, updateDownloadListener);
    }


    /**
     * Returns true only when the update archive's entry list can be read and every entry exists as
     * a file under UPDATE_PATH plus its entry name. A null list gives false, and an empty list
     * gives true because the loop never runs.
     */
    public boolean checkLastUnFinishedStupApk() {
        boolean ret = true;
        List<String> files = ZipFileUtil.getFilesCountOfZip(UpdateConstant.UPDATE_APK);
        if (files == null) {
            ret = false;
        } else {
            for (String f : files) {
                File file = new File(UpdateConstant.UPDATE_PATH + f);
                // The non-short-circuit & keeps checking every entry, but once one entry is
                // missing the result stays false. For example, with entries x and y, where y is
                // missing, the result becomes true, then false.
                ret = ret & file.exists();
            }
        }
        Logger.e(TAG, "\ufffd?\u67e5\u5347\u7ea7\u5305\u89e3\u538b\u6b63\u786e\u4e0e\u5426:" + ret);
        return ret;
    }

    /**
     * 获取当前应用程序的版本号
     */
    public String getVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Uses the same UPDATE_APK path as handleMsgUpdate. Only the first record is stopped,
     * with the hand stop mode, and only if its status is not finished.
     */
    public void closeUpdate() {
        String updatePath =  UpdateConstant.UPDATE_APK;
        List<DownloadInfo> sameFilePathDownload = DownloadManagerFactory.getDownloadManager().findDownloadInfo(updatePath);
        if (sameFilePathDownload != null && sameFilePathDownload.size() > 0) {
            DownloadInfo downloadInfo = sameFilePathDownload.get(0);
            // Status is compared with equals on the finished value. A record already finished is
            // left alone, so a completed package is not touched.
            if (!downloadInfo.getStatus().equals(DownloadStatus.finished.getValue())) {
                // The stop uses the hand stop mode with no callback, so this method does not
                // report whether the stop succeeded.
                DownloadManagerFactory.getDownloadManager().cancel(downloadInfo.getId(), null, DownloadStopMode.hand);
            }
        }
    }

}
