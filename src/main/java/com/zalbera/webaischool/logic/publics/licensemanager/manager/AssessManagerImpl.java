/*
 * Wraps one native speech-assessment engine handle and the shared recorder singleton, to record,
 * play back, upload and score speech. initEngine runs on a background thread while no engine
 * exists: it reads the device id and extracts the resource and provision files into fields.
 * obtainAiSpeechLicense registers the device with that id to get a serial number.
 * obtainAiSpeechEngine later builds a JSON config from those paths and the stored licence sequence
 * and creates the handle, which release frees. The engine field is shared across these threads,
 * with 0 meaning no handle.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import android.content.Context;

import com.zalbera.aispeech.AIEngine;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.IHttpUploadCallable;
import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IAssessManager;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IGetAiSpeechEngineListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IGetSerialNumberListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IInitEngineListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ILicenseManager;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingCallBack;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IStartRecordListener;
import com.zalbera.webaischool.logic.publics.licensemanager.request.GetSpeechTestingRequest;
import com.zalbera.webaischool.logic.publics.licensemanager.request.SpeechTestingReq;
import com.zalbera.webaischool.logic.tools.fileselect.interfaces.IUploadSpeechRecordListener;
import com.zalbera.webaischool.ui.window.ToastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AssessManagerImpl implements IAssessManager {
	/**
	 * These core names match the keys of the native section in the config built by
	 * obtainAiSpeechEngine.
	 */
	public static final String CORE_WORD = "en.word.score";
	public static final String CORE_SENT = "en.sent.score";

	private static final String TAG = "AssessManager";

	private ToastManager toastManager;

	private AIRecorderManagerImpl recorderManager;

	/**
	 * Native handle from aiengine_new; 0 means none exists, either not yet created or freed by
	 * release.
	 */
	private long engine = 0;

	/**
	 * Both paths are filled by initEngine and read by obtainAiSpeechEngine, so initEngine must
	 * finish first or the config gets null paths.
	 */
	private String resourcePath;
	private String provisionPath;
	private String userId = "this-is-user-id";
	private String appKey = "YOUR_APP_KEY";
	private String secretKey = "YOUR_SECRET_KEY";
	private String deviceId = "";
	/**
	 * Overwritten by obtainAiSpeechLicense with a freshly registered serial, and by
	 * obtainAiSpeechEngine with the licence sequence held in the licence table.
	 */
	private String serialNumber = "";

	// 初始化参考文字
	private String refText = "";

	/**
	 * Null until the first getTestingAddressPort call loads it from app config.
	 */
	private String testingAddressPort;

	public AssessManagerImpl() {
		toastManager = SingletonFactory.getInstance(ToastManager.class);
		testingAddressPort = null;
		recorderManager = SingletonFactory.getInstance(AIRecorderManagerImpl.class);
	}

	/**
	 * 上传录音文件
	 *
	 * @param file
	 * @param listener
	 */
	@Override
	public void uploadFile(File file, final IUploadSpeechRecordListener listener) {

		// A success carrying a null UploadInfo never reaches the listener, so the listener gets
		// null only from a failed upload.
		AischoolHttpUtil.upload(file, new IHttpUploadCallable() {

			@Override
			public void onSuccess(UploadInfo uploadInfo) {
				if (uploadInfo == null) {
					return;
				}
				if (listener != null) {
					listener.uploadFinish(uploadInfo);
				}
			}

			@Override
			public void onFailed(int errorCode, String msg, String filePath) {
				if (listener != null) {
					listener.uploadFinish(null);
				}
			}
		});
	}

	@Override
	public String getTestingAddressPort() {
		// Cached after the first non-empty read; if the config value is empty too, the config is
		// read again on every call.
		if (StringUtil.isNull(testingAddressPort)) {
			String addr = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.testing_address_port);
			setTestingAddressPort(addr);
		}
		Logger.i(TAG, "getTestingAddressPort = " + testingAddressPort, false);
		return testingAddressPort;
	}

	private void setTestingAddressPort(String testingAddressPort) {
		this.testingAddressPort = testingAddressPort;
	}

	@Override
	public void obtainAiSpeechEngine(final Context context, final IGetAiSpeechEngineListener listener) {
		// The work and the listener callbacks run on this new thread, not on the caller's thread.
		new Thread() {
			@Override
			public void run() {
				// With an existing handle, success is reported without building a new engine.
				if (engine == 0) {
					ILicenseManager licenseManager = LicenseFactory.getLicenseManager();
					serialNumber = licenseManager.queryLicenseInfo().getLicenceSeq();

					// The serial comes from the stored licence record, and the two native
					// resources are resolved under resourcePath extracted by initEngine.
					String cfg = String.format(
							"{\"prof\":{\"enable\": 1, \"output\": \"\"}, \"appKey\": \"%s\", \"secretKey\": \"%s\", \"serialNumber\": \"%s\", \"provision\": \"%s\", \"native\": {\"en.word.score\":{\"res\": \"%s\"},"
									+ "\"en.sent.score\": {\"res\": \"%s\"}}}",
							appKey, secretKey, serialNumber, provisionPath,
							new File(resourcePath, "bin/eng.wrd.splp.1.6").getAbsolutePath(),
							new File(resourcePath, "bin/eng.snt.splp.0.10").getAbsolutePath());
					// aiengine_new returns 0 when creation fails, and that value picks onFailed
					// over onSuccess below.
					engine = AIEngine.aiengine_new(cfg, context.getApplicationContext());
					Logger.i(TAG, "obtainAiSpeechEngine resourcePath = " + resourcePath + " ; provisionPath = " + provisionPath + " ; serialNumber = "
							+ serialNumber + " ; engine = " + engine, false);
					if (listener != null) {
						if (engine != 0) {
							listener.onSuccess();
						} else {
							listener.onFailed();
						}
					}

				} else {
					if (listener != null) {
						listener.onSuccess();
					}
				}
			}

		}.start();

	}

	@Override
	public void initEngine(final Context context, final IInitEngineListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Once a handle exists, this thread does nothing and the listener is not called.
				if (engine == 0) {
					/**
					 * 初始化引擎
					 */
					final int bufferLength = 1024;
					// One 1024-byte buffer is reused for the device id, version and module
					// queries; trim drops the NUL padding left after the text.
					byte[] buffer = new byte[bufferLength];
					AIEngine.aiengine_get_device_id(buffer, context.getApplicationContext());
					deviceId = new String(buffer).trim();
					// version
					int bytesReturned = AIEngine.aiengine_opt(engine, AIEngine.AIENGINE_OPT_GET_VERSION, buffer, bufferLength);
					Logger.i(TAG, "initEngine version: " + new String(buffer, 0, bytesReturned).trim(), false);

					// modules
					bytesReturned = AIEngine.aiengine_opt(engine, AIEngine.AIENGINE_OPT_GET_MODULES, buffer, bufferLength);
					Logger.i(TAG, "initEngine modules: " + new String(buffer, 0, bytesReturned).trim(), false);

					/**
					 * extract resources.
					 */
					resourcePath = AIEngineHelper.extractResourceOnce(context.getApplicationContext(), "aiengine.resource.zip", true);

					provisionPath = AIEngineHelper.extractResourceOnce(context.getApplicationContext(), "aiengine.provision", false);

					Logger.i(TAG, "initEngine deviceId  = " + deviceId + " ;provisionPath: " + provisionPath, false);
					// A null listener only produces the toast; callers pass a listener, even an
					// empty one, to avoid it.
					if (listener != null) {
						listener.onSucess();
					} else {
						toastManager.showMessage("初始化AiSpeech服务失败!");
					}
				}
			}
		}.start();
	}

	@Override
	public void obtainAiSpeechLicense(Context context, IGetSerialNumberListener listener) {
		// Runs synchronously on the caller's thread and uses the deviceId that initEngine stored.
		serialNumber = AIEngineHelper.registerDeviceOnce(context.getApplicationContext(), appKey, secretKey, deviceId, userId);
		Logger.i(TAG, "obtainAiSpeechLicense serialNumber = " + serialNumber, false);
		if (listener != null) {
			listener.onGetSerialNumber(serialNumber);
		} else {
			toastManager.showMessage("获取AiSpeech的License失败!");
		}
	}

	@Override
	public String startRecord(Context context, final AIEngine.aiengine_callback callbackOff, final ISpeechTestingCallBack callbackOn, String wavPath,
			String content, IStartRecordListener iStartRecordListener, AIRecorderManagerImpl.RecorderCallback callback) {
		Logger.i(TAG, "startRecord callbackOff = " + callbackOff + " ;callbackOn = " + callbackOn + "; wavPath = " + wavPath, false);
		String results = "";

		// 测评模式下, 参数不能为空
		if (StringUtil.isNull(wavPath)) {
			results = null;

		} else {
			results = wavPath;
			// Kept as the reference text for the recording that starts below.
			refText = content;

			// sent score on
			if (callbackOn != null) {
				if (iStartRecordListener != null) {
					iStartRecordListener.onSuccess();
				}
				recorderManager.start(wavPath, callback);

				// sent score off
			} else {
				if (iStartRecordListener != null) {
					iStartRecordListener.onSuccess();
				}
				recorderManager.start(wavPath, callback);
			}
		}
		return results;
	}

	@Override
	public int startPlaybackRecord(String playbackPath) {
		Logger.i(TAG, "startPlaybackRecord playbackPath = " + playbackPath, false);
		// Returns whatever int the recorder's playback reports.
		return recorderManager.playback(playbackPath);
	}

	@Override
	public void stopRecord() {
		Logger.i(TAG, "stopRecord", false);
		recorderManager.stop();

	}

	@Override
	public void release() {
		Logger.i(TAG, "release", false);
		// The guard stops a second delete of the same handle, and resetting to 0 lets
		// obtainAiSpeechEngine build a new engine.
		if (engine != 0) {
			AIEngine.aiengine_delete(engine);
			engine = 0;
		}
	}

	@Override
	public boolean isRunning() {
		return recorderManager.isRunning();
	}

	@Override
	public void GetSpeechTesting(SpeechTestingReq req, ISpeechTestingListener listener) {
		// The request object sends itself and reports its outcome to the listener.
		GetSpeechTestingRequest request = new GetSpeechTestingRequest(req, listener);
		request.send();
	}

	// 将文件转为BYTE[]
	@Override
	public byte[] toByteArray(File file) throws IOException {

		// A missing file fails here, before any stream is opened.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		FileChannel channel = null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
			channel = fs.getChannel();
			// The buffer is sized once to the file length. Reads repeat until read returns 0
			// because the buffer is full, or -1 at end of file. Example: a 10-byte file fills the
			// buffer on the first read, and the next read returns 0. An empty file gives an empty
			// array.
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) channel.size());
			while ((channel.read(byteBuffer)) > 0) {
				// do nothing
			}
			return byteBuffer.array();
		} catch (IOException e) {
			e.printStackTrace();
			// The error is printed and rethrown; the finally block still closes the channel and
			// the stream in separate tries, so a failure closing one does not skip the other.
			throw e;
		} finally {
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
