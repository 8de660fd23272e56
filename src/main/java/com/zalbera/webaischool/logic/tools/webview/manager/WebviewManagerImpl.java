/*
 * Records a spoken answer for a web page and returns two results to it: the uploaded file address
 * and the speech assessment. speechRecord opens a SpeechRecorderDialog wired to two listeners. The
 * assessment listener sends the recording's bytes with the reference text, and the upload listener
 * receives the upload outcome. These finish in either order, so each sets its own flag, and
 * whichever finds the other flag already set calls speechCallback. That method calls the
 * JavaScript function with a JSON payload, closes the dialog and resets the flags for the next
 * recording.
 */
package com.zalbera.webaischool.logic.tools.webview.manager;

import android.content.Context;
import android.view.Gravity;

import com.tencent.smtt.sdk.WebView;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingCallBack;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingListener;
import com.zalbera.webaischool.logic.publics.licensemanager.request.SpeechTestingReq;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechTestingRsp;
import com.zalbera.webaischool.logic.publics.user.vo.SpeechCallbackInfo;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadSpeechRecordListener;
import com.zalbera.webaischool.logic.tools.webview.interfaces.IWebviewManager;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.common.window.SpeechRecorderDialog;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.io.IOException;

public class WebviewManagerImpl implements IWebviewManager {

	private UploadInfo speechUploadInfo;
	private String speechFunctionName;
	private WebView webview;
	private String speechTestResult;

	private SpeechRecorderDialog speechDialog;
	/**
	 * Set when the assessment ends, whether it succeeded or not; together with speechFileUpload it
	 * decides which listener triggers speechCallback, and speechCallback clears both.
	 */
	private boolean speechTestFinish = false;
	private boolean speechFileUpload = false;

	private String recordFolderPath = InternalStorageFileDirectory.speechasset
			.getValue();// speech录音文件相对路径
	private String recordFileName = "speech.wav"; // speech录音文件名
	private String speechRefText = "";// speech录音评测所需原文

	/**
	 * 录制音频
	 */
	@Override
	public void speechRecord(final Context c, final WebView webview,
			String speechRef, String functionName) {
		// The manager comes from SingletonFactory, so these fields are overwritten on every call;
		// a second recording started before the first reports back replaces the target page,
		// function and reference text.
		this.webview = webview;
		speechFunctionName = functionName;
		speechRefText = speechRef;
		speechDialog = new SpeechRecorderDialog(c, recordFolderPath,
				recordFileName, speechRefText, null, speechResultCallbackOn,
				uploadSpeechListener) {

			@Override
			public void onRecorderFinish() {
				Logger.i("webview", "finish", false);
			}
		};

		speechDialog.setCancelable(false);
		speechDialog.getWindow().setGravity(Gravity.CENTER);
		speechDialog.show();
	}

	/**
	 * speech评测结论回调
	 */
	ISpeechTestingCallBack speechResultCallbackOn = new ISpeechTestingCallBack() {

		@Override
		public void onSuccess(File result) {
			/* speech录音评测 */
			SpeechTestingReq req = new SpeechTestingReq();
			req.setContent(speechRefText);

			try {
				byte[] buff = LicenseFactory.getAssessManager().toByteArray(
						result);

				req.setFileItem(buff);

			} catch (IOException e) {
				// An unreadable recording is not sent: it ends as a failed assessment.
				speechTestFinish = true;
				if (speechFileUpload) {
					speechCallback();
				}
				SingletonFactory.getInstance(ToastManager.class).showMessage(R.string.question_speech_testing_failed);
				return;
			}
			LicenseFactory.getAssessManager().GetSpeechTesting(req,
					new ISpeechTestingListener() {

						@Override
						public void onSuccess(SpeechTestingRsp m) {
							// The flag is set before the null check, so a null response still
							// counts as finished; the result then keeps the field's earlier value,
							// which is null before the first callback and empty after one.
							speechTestFinish = true;
							if (m != null) {
								speechTestResult = m.getTestingResult();
							}

							if (speechFileUpload) {
								speechCallback();
							}

						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							speechTestFinish = true;
							if (speechFileUpload) {
								speechCallback();
							}
							SingletonFactory.getInstance(ToastManager.class)
									.showMessage(
											R.string.question_speech_testing_failed);

						}
					});
		}
	};

	/** 上传语音录制文件监听器 */
	private IUploadSpeechRecordListener uploadSpeechListener = new IUploadSpeechRecordListener() {

		@Override
		public void uploadFinish(UploadInfo uploadInfo) {
			// Reaching the callback here means the assessment had already finished; otherwise the
			// assessment listener will call speechCallback when it ends.
			speechFileUpload = true;
			speechUploadInfo = uploadInfo;
			if (speechTestFinish) {
				speechCallback();
			}

		}

	};

	/*
	 * speech 录音返回js：将上传的文件地址和评测结果传给js方法
	 */
	private void speechCallback() {
		SpeechCallbackInfo info = new SpeechCallbackInfo();
		// A failed upload leaves no file address for the page.
		info.setSpeechFileUrl(speechUploadInfo != null ? speechUploadInfo.getRemoteURL() : null);
		info.setSpeechTestResult(speechTestResult);
		String jsonString = FastJsonUtil.toJson(info);

		Logger.i("tag", "speechrecord finish  speechUploadInfo"
				+ info.getSpeechFileUrl(), true);
		// With functionName onSpeech this yields "javascript: onSpeech({...})", and loadUrl runs
		// that call inside the page with the JSON as its argument.
		String startTouchUrl = String.format("javascript: "
				+ speechFunctionName + "(%s)", jsonString);

		webview.loadUrl(startTouchUrl);
		speechDialog.dismissProgressDialog();
		speechDialog.dismiss();
		// Resetting both flags and the result makes the next recording wait for its own two
		// completions; without it, a later upload alone would fire the callback at once.
		speechTestFinish = false;
		speechFileUpload = false;
		speechTestResult = "";

	}

}
