/*
 * Runs a full-screen dialog that records a spoken answer through the assess manager and then hands
 * the saved audio to upload and result callbacks. One button walks a three-step state: the first
 * press starts recording, the second stops it, and the third finishes by copying and uploading the
 * file. The assess manager reports start and stop through listener objects. These post messages to
 * a handler, which then updates the chronometer and the button. The context must be a
 * BaseActivity, because progress display is delegated to it by cast. Subclasses supply
 * onRecorderFinish, which runs after the file has been handed off.
 */
package com.zalbera.webaischool.ui.common.window;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbera.aispeech.AIEngine;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.common.lang.StringUtils;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IAssessManager;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingCallBack;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IStartRecordListener;
import com.zalbera.webaischool.logic.publics.licensemanager.manager.AIRecorderManagerImpl;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadSpeechRecordListener;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.common.ui.ViewCalculateUtil;
import com.zalbera.webaischool.ui.listener.OnClickAvoidForceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class SpeechRecorderDialog extends BaseDialog {



    private final static String TAG = "SpeechRecorderDialog";

    /**
     * 临时录音文件
     */
    private final static String RECORD_FILE_PATH = InternalStorageFileDirectory.others.getValue();
    /**
     * Every instance records into this same fixed path under RECORD_FILE_PATH, so each new
     * recording reuses the previous temp file's location.
     */
    private final static String RECORD_FILE_NAME = getTempFileName();

    /**
     * 开始计时
     */
    private final int START_TIME_COUNT = 1;

    /**
     * 开始录音失败
     */
    private final int START_RECORD_FAILED = 2;

    /**
     * 开启录音按钮
     */
    private final int RECORD_BT_ENABLE = 5;

    /**
     * 未开始录音
     */
    private final int UNSTART_RECORDE = 0;

    /**
     * 正在录音
     */
    private final int RECORDING = 1;

    /**
     * 已完成录音
     */
    private final int FINISH_RECORDE = 2;

    /**
     * 语音录音状态
     */
    private int recordState = UNSTART_RECORDE;

    /**
     * 回调方法
     */
    private AIEngine.aiengine_callback speechResultCallbackOff;

    private ISpeechTestingCallBack speechResultCallbackOn;

    /**
     * 上传
     */
    private IUploadSpeechRecordListener uploadSpeechFileCallback;

    private IAssessManager iAssessManager;

    private boolean isCanUsed = false;

    private boolean speechOn = false;

    private final Context context;
    private final String dirPath;
    private final String fileName;
    ProgressDialog progressDialog;
    private Button recordBtn;
    private ImageButton recordCloseBtn;
    private ImageView recordImageView;
    private LinearLayout recordOperateArea;
    private Chronometer chronometer;
    private RelativeLayout.LayoutParams recordOperateAreaLayoutParams;
    /**
     * 录音器
     */
    private MediaRecorder mMediaRecorder;
    private File mRecAudioFile;
    private File userAudioFile;
    /**
     * Listener callbacks post here instead of touching views directly. The no-argument Handler
     * binds to the looper of the thread that builds the dialog, so view updates run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_TIME_COUNT:
                    ((BaseActivity) context).dismissProgress();
                    // Resetting the base to now makes the display count from 00:00 at the moment
                    // the engine reports a successful start, not when the button was pressed.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    break;
                case START_RECORD_FAILED:
                    ((BaseActivity) context).dismissProgress();
                    // Nothing records, so the button offers a new start instead of a stop.
                    recordState = UNSTART_RECORDE;
                    recordBtn.setText(context.getResources().getString(R.string.record_state_start));
                    break;
                case RECORD_BT_ENABLE:
                    // Re-enables the button that stop() disabled, once onStopped has moved the
                    // state to finished; the next press then runs finish().
                    recordBtn.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };
    private String refText;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered to this receiver stops a running recording and closes the
            // dialog.
            stop();
            dismiss();
        }
    };

    public OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.record_button:
                    dealWithRecorder();
                    break;
                case R.id.record_close_button:
                    /**
                     * 0 未开始录音，直接关闭，否则提示
                     */
                    if (recordState == RECORDING || recordState == FINISH_RECORDE) {
                        showAlertDialog();
                    } else {
                        SpeechRecorderDialog.this.dismiss();
                    }
                    break;
            }
        }
    };

    AIRecorderManagerImpl.RecorderCallback stopRecordListener = new AIRecorderManagerImpl.RecorderCallback() {

        @Override
        public void onStarted() {

        }

        @Override
        public void onData(byte[] data, int size) {

        }

        @Override
        public void onStopped() {
            // State changes to finished only here, when the manager confirms the stop. Between
            // stop() and this callback the state stays RECORDING while the button is disabled.
            recordState = FINISH_RECORDE;
            handler.sendEmptyMessage(RECORD_BT_ENABLE);

        }
    };

    IStartRecordListener startRecordListener = new IStartRecordListener() {

        @Override
        public void onSuccess() {
            // Runs on whatever thread the manager uses, so the UI work is deferred to the handler.
            handler.sendEmptyMessage(START_TIME_COUNT);
        }

        @Override
        public void onFailed() {
            handler.sendEmptyMessage(START_RECORD_FAILED);
        }
    };

    public SpeechRecorderDialog(Context context, String filePath, String fileName, String refText, AIEngine.aiengine_callback speechResultCallbackOff, ISpeechTestingCallBack speechResultCallbackOn, IUploadSpeechRecordListener uploadSpeechFileCallback) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
        this.dirPath = filePath;
        this.fileName = fileName;
        this.refText = refText;
        this.uploadSpeechFileCallback = uploadSpeechFileCallback;
        this.speechResultCallbackOff = speechResultCallbackOff;
        this.speechResultCallbackOn = speechResultCallbackOn;
        this.iAssessManager = LicenseFactory.getAssessManager();

        // Recording can only start when the license manager's on/off type is exactly "1", which
        // sets speechOn. Any other value leaves speechOn false, and startRecorder then reports a
        // failed start.
        if (!StringUtils.equals("1", LicenseFactory.getLicenseManager().getAiSpeechOnOffType())) {
            this.isCanUsed = LicenseFactory.getLicenseManager().isAiSpeechCanUsed();
            this.speechOn = false;
        } else {
            this.speechOn = true;
        }
    }

    private void showProgressDialog() {
        // The progress dialog is built once and reused. It can be cancelled with back but not by
        // touching outside, and its message is reset on every show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // 设置进度条风格，风格为圆形，旋转的
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.speechrecord_waiting));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(context.getResources().getString(R.string.speechrecord_waiting));
            progressDialog.show();
        }
    }

    /**
     * Public so the owner can close the progress that finish() leaves showing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.recorder_dialog);
        recordBtn = (Button) findViewById(R.id.record_button);
        LinearLayout.LayoutParams recordBtnLayoutParams = (LinearLayout.LayoutParams) recordBtn.getLayoutParams();
        recordBtnLayoutParams.width = UIUtils.getInstance(getContext()).getWidth(280);
        recordBtnLayoutParams.height = UIUtils.getInstance(getContext()).getHeight(80);
        recordImageView = (ImageView) findViewById(R.id.record_imageV);
        ViewCalculateUtil.setViewLinearLayoutParam(recordImageView, 165, 165);
        recordCloseBtn = (ImageButton) findViewById(R.id.record_close_button);
        chronometer = (Chronometer) findViewById(R.id.record_time_chronometer);
        recordOperateArea = (LinearLayout) findViewById(R.id.record_oprate_area);

        recordOperateAreaLayoutParams = (RelativeLayout.LayoutParams) recordOperateArea.getLayoutParams();

        // 窗口尺寸
        getWindow().setGravity(Gravity.CENTER);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int[] screenSize = new int[]{screenWidth, screenHeight};

        // The operating area takes three fifths of the screen width and is centred by its left
        // margin. For a 1080-pixel-wide screen the width is 648 and the margin is (1080 - 648) / 2
        // = 216.
        int operateWidth = screenSize[0] * 3 / 5;

        recordOperateAreaLayoutParams.width = operateWidth;
        recordOperateAreaLayoutParams.leftMargin = (screenSize[0] - operateWidth) / 2;
        recordOperateAreaLayoutParams.topMargin = UIUtils.getInstance(getContext()).getHeight(300);
        recordOperateArea.setLayoutParams(recordOperateAreaLayoutParams);

    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
        recordBtn.setOnClickListener(listener);
        recordCloseBtn.setOnClickListener(listener);
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            //每一次chronometer对象产生计时时，都会调用此方法
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                //当达到30分钟的时候，会时间一栏会强行停止计时，且停在30:00。
                if (time > 30 * 60 * 1000) {
                    stop();
                }
            }
        });

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        recordBtn.setText(context.getResources().getString(R.string.record_state_start));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // Releases the recorder, if one is held, before the window goes away, so it does not
        // outlive the dialog.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        super.dismiss();

    }

    /**
     * Dispatches on recordState: unstarted goes to start, recording to stop, and finished to
     * finish, so repeated presses walk the three steps in order.
     */
    private void dealWithRecorder() {
        /*如果是未录音状态，则开始语音评测引擎*/
        if (recordState == UNSTART_RECORDE) {
            start();
        } else if (recordState == RECORDING) {
            stop();
        } else if (recordState == FINISH_RECORDE) {
            finish();
        }
    }

    private void showAlertDialog() {
        TeacherCommonDialog.Builder builder = new TeacherCommonDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.record_exit_tips));
        builder.setPositiveButton(context.getResources().getString(R.string.common_confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The check skips the stop and dismiss if the dialog has already closed
                        // while the confirmation was open.
                        if (isShowing()) {
                            stop();
                            dismiss();
                        }
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.common_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.create().show();
    }

    private void start() {
        // The state and label change before the engine is started, so a second press during
        // startup is treated as a stop. A failed start later reverts both through the handler.
        recordState = RECORDING;
        recordBtn.setText(context.getResources().getString(R.string.record_state_stop));
        ((BaseActivity) context).showProgress(context.getResources().getString(R.string.question_speech_prepare_engine));
        startRecorder();
    }

    private void stop() {
        // The button is disabled until onStopped arrives, so it cannot trigger finish() before the
        // manager has stopped.
        recordBtn.setEnabled(false);
        recordBtn.setText(context.getResources().getString(R.string.record_state_finish));
        chronometer.stop();
        iAssessManager.stopRecord();
    }

    private void finish() {
        /**
         *  首先尝试copy文件，如果成功，则使用copy的文件，否则使用原始文件
         */
        if (!isFileExists()) {
            userAudioFile.getParentFile().mkdirs();
            try {
                userAudioFile.createNewFile();
            } catch (IOException e) {
                Logger.i(TAG, "Create userAudioFile exception...please check ", false);
                e.printStackTrace();
            }
        }
        boolean copyRet = copyRecAudioFile();
        // If the copy fails, the temp recording itself is uploaded instead of the target file.
        if (copyRet) {
            LicenseFactory.getAssessManager().uploadFile(userAudioFile, uploadSpeechFileCallback);
        } else {
            LicenseFactory.getAssessManager().uploadFile(mRecAudioFile, uploadSpeechFileCallback);
        }
        Logger.i(TAG, "copyRecorder file result:" + copyRet, false);

        // The result callback always receives userAudioFile, whether or not the copy succeeded.
        speechResultCallbackOn.onSuccess(userAudioFile);
        // The progress dialog shown here is not dismissed in this class; onRecorderFinish runs
        // next with it still visible.
        showProgressDialog();
        onRecorderFinish();
    }

    private boolean copyRecAudioFile() {
        // Copies mRecAudioFile to userAudioFile in 1024-byte chunks. It returns true only when the
        // whole loop finished and the output was flushed and closed. A missing file or any read or
        // write error is printed and yields false.
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(mRecAudioFile);
            outStream = new FileOutputStream(userAudioFile);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            outStream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        } finally {
            // The finally block closes both streams on every path. On success the output stream is
            // closed a second time, which FileOutputStream allows.
            if (outStream != null) {
                try {
                    outStream.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    outStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    public abstract void onRecorderFinish();

    public static String getTempFileName() {
        return "/recorderTempFile.wav";
    }

    /**
     * 启动录音
     */
    private void startRecorder() {
        // The temp file is prepared only when external storage is mounted. mkdir creates just the
        // immediate parent directory, not a whole missing chain.
        if (isSdcardExists()) {
            mRecAudioFile = new File(RECORD_FILE_PATH, RECORD_FILE_NAME);
            if (!mRecAudioFile.exists()) {
                mRecAudioFile.getParentFile().mkdir();
            }
        }

        // When speechOn is false or storage is not mounted nothing starts, and the start is
        // reported as failed.
        if (speechOn && mRecAudioFile != null) {
            // The manager records into the temp file's absolute path against refText. It reports
            // through startRecordListener and stopRecordListener, which drive the handler messages
            // above.
            iAssessManager.startRecord(context, null, speechResultCallbackOn, mRecAudioFile.getAbsolutePath(), refText, startRecordListener, stopRecordListener);
        } else {
            startRecordListener.onFailed();
        }
    }

    private boolean isSdcardExists() {
        // Storage counts as present only when its state is exactly MEDIA_MOUNTED; read-only or
        // removed states return false.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    private boolean isFileExists() {
        // Builds the target from dirPath plus fileName, or dirPath alone when fileName is null. It
        // returns false when storage is not mounted.
        if (fileName != null) {
            userAudioFile = new File(dirPath, fileName);
        } else {
            userAudioFile = new File(dirPath);
        }
        // The File object is set even when storage is unmounted, so finish() still has a target to
        // create and copy into.
        if (isSdcardExists()) {
            return userAudioFile.exists();
        }
        return false;
    }
}
