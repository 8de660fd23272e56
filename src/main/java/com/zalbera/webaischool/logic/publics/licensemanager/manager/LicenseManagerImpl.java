/*
 * Keeps the speech-assessment licence state in a local database table and decides whether the
 * speech feature is switched on. getAiSpeechOnOffType derives an on/off value from app config, the
 * testing address and the CPU ABI, and caches it. saveLicenseInfo writes a record of result code
 * and licence sequence, and queryLicenseInfo and isAiSpeechCanUsed read back the first one.
 * aiSpeechVerification sends a type "1" authorization request and, by the server's result code,
 * stores the licence, starts the engine, or registers the device and reports the new serial in a
 * type "2" request.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zalbera.aispeech.AIEngine;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.command.CommandUtil;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.dao.LicenseInfoDao;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IAssessManager;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IGetSerialNumberListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IGetspeechAuthorizationListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IInitEngineListener;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ILicenseManager;
import com.zalbera.webaischool.logic.publics.licensemanager.request.GetspeechAuthorizationRequest;
import com.zalbera.webaischool.logic.publics.licensemanager.request.SpeechLicenceReq;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechLicenceManagerRsp;
import com.zalbera.webaischool.logic.publics.licensemanager.vo.LicenseInfo;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.tools.network.WifiManagerFactory;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicenseManagerImpl implements ILicenseManager {

	/**
	 * DAO for LicenseInfo rows in logic.db under the database directory.
	 */
	private LicenseInfoDao licenseInfoDao;

	// license 是否可用
	private String onOffTyep;

	public LicenseManagerImpl() {
		licenseInfoDao = DaoManagerFactory.getDaoManger(InternalStorageFileDirectory.database.getValue() + "logic.db").getDataHelper(LicenseInfoDao.class,
				LicenseInfo.class);
		// An empty value marks the on/off type as not yet derived, so getAiSpeechOnOffType
		// computes it on the next call.
		onOffTyep = "";
	}

	@Override
	public String getAiSpeechOnOffType() {
		// Example: a config of "pad:0,phone:1" splits into two pairs and gives "0". A single entry
		// such as "pad:0" keeps the default "1", because pairs are only parsed when more than one
		// entry exists. An empty config is stored as is.
		if (StringUtil.isNull(getOnOffTyep())) {

			String defaultSpeechType = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.speech_lincense_onoff);
			if (!StringUtil.isNull(defaultSpeechType)) {
				Map<String, String> m = new HashMap<String, String>();
				String[] kvs = defaultSpeechType.split(",");
				String padSpeechType = "1";
				if (kvs.length > 1) {

					for (String kv : kvs) {
						// Each entry must contain a colon; an entry without one makes index 1
						// throw ArrayIndexOutOfBoundsException.
						m.put(kv.split(":")[0], kv.split(":")[1]);
					}
					padSpeechType = m.get("pad");
					if (StringUtil.isNull(padSpeechType)) {
						padSpeechType = "1";
					}
				}
				setOnOffTyep(padSpeechType);
			} else {
				setOnOffTyep(defaultSpeechType);
			}

			// The overrides run in order, so an empty testing address forces "0", but an x86 ABI
			// then forces "1" regardless.
			if (StringUtil.isNull(LicenseFactory.getAssessManager().getTestingAddressPort())) {
				setOnOffTyep("0");
			}

			if (CommandUtil.getOSABI().equals("x86")) {
				setOnOffTyep("1");
			}
		}

		return getOnOffTyep();
	}

	@Override
	public void GetSpeechAuthorization(SpeechLicenceReq req, IGetspeechAuthorizationListener listener) {
		GetspeechAuthorizationRequest request = new GetspeechAuthorizationRequest(req, listener);
		request.send();
	}

	@Override
	public void saveLicenseInfo(String result, String licenceSeq) {
		Logger.i("LicenseManagerImpl", "saveLicenseInfo result = " + result + " ;result =  " + result, false);
		licenseInfoDao.delete(null);
		LicenseInfo info = new LicenseInfo();
		info.setResult(result);
		info.setLicenceSeq(licenceSeq);
		licenseInfoDao.insert(info);

	}

	@Override
	public LicenseInfo queryLicenseInfo() {
		// A null or empty query result returns this fresh LicenseInfo; otherwise the first row is
		// returned.
		LicenseInfo info = new LicenseInfo();
		List<LicenseInfo> infos = licenseInfoDao.query(null, LicenseInfo.class);
		if (infos == null || infos.isEmpty()) {
			if (null != info) {
				Logger.i("LicenseManagerImpl", "queryLicenseInfo info " + info.toString(), false);
			}
		} else {

			if (null != infos.get(0)) {
				Logger.i("LicenseManagerImpl", "queryLicenseInfo infos 0 = " + infos.get(0).toString(), false);
			}

			info = infos.get(0);
		}
		return info;
	}

	@Override
	public boolean isAiSpeechCanUsed() {
		boolean isSpeechCanUsed = false;
		LicenseInfo info = queryLicenseInfo();

		// Usable only when the stored result is "1" and a licence sequence is present.
		if ("1".equals(info.getResult()) && !TextUtils.isEmpty(info.getLicenceSeq())) {
			// license 可用
			isSpeechCanUsed = true;
			Logger.i("LicenseManagerImpl", "isAiSpeechCanUsed true", false);
		} else {
			// license 不可用
			isSpeechCanUsed = false;
			Logger.i("LicenseManagerImpl", "isAiSpeechCanUsed false", false);
		}
		return isSpeechCanUsed;
	}

	@Override
	public void aiSpeechVerification(final Context context) {

		// A type "1" request carries no licence sequence; a request failure stores result "0".
		final SpeechLicenceReq req = getSpeechLicenceReq(context, "1", null);
		GetSpeechAuthorization(req, new IGetspeechAuthorizationListener() {

			@Override
			public void onSuccess(SpeechLicenceManagerRsp result) {
				aiSpeechVerificationOnSuccess(context, result);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				// Not allow register
				saveLicenseInfo("0", "Not allow register");
			}
		});

	}

	private void aiSpeechVerificationOnSuccess(final Context context, SpeechLicenceManagerRsp result) {

		// A "1" result with a sequence stores it and starts the engine. "-1" stores the rejection.
		// Any other code starts the engine, registers the device, and reports the serial. A null
		// response stores "0".
		if (result != null) {
			String licenceSeq = result.getLicenceSeq();
			if ("1".equals(result.getResult())) {
				// AiSpeech 验证成功
				if (!TextUtils.isEmpty(licenceSeq)) {
					saveLicenseInfo("1", licenceSeq);

					// The empty listener is passed because initEngine shows a failure toast when
					// given null.
					final IAssessManager iAssessManager = SingletonFactory.getInstance(AssessManagerImpl.class);
					// 获取引擎
					iAssessManager.initEngine(context, new IInitEngineListener() {

						@Override
						public void onSucess() {
						}
					});
				} else {
					saveLicenseInfo("1", "licenceSeq is NULL");
				}
			} else if ("-1".equals(result.getResult())) {
				// AiSpeech 验证失败

				// Not allow register
				saveLicenseInfo("-1", licenceSeq);
			} else {
				final IAssessManager iAssessManager = SingletonFactory.getInstance(AssessManagerImpl.class);
				// 获取引擎
				iAssessManager.initEngine(context, new IInitEngineListener() {

					@Override
					public void onSucess() {
						// 初试化License
						iAssessManager.obtainAiSpeechLicense(context, new IGetSerialNumberListener() {

							// 获取License
							@Override
							public void onGetSerialNumber(String serial) {
								// An empty serial stores result "0" with a text message instead of
								// a sequence.
								if (!TextUtils.isEmpty(serial)) {
									final String serialNumber = serial;
									// Only on the arm ABI is the new serial sent back as a type
									// "2" request; other ABIs stop here.
									if (CommandUtil.getOSABI().equals("arm")) {
										final SpeechLicenceReq req = getSpeechLicenceReq(context, "2", serialNumber);
										GetSpeechAuthorization(req, new IGetspeechAuthorizationListener() {

											@Override
											public void onSuccess(SpeechLicenceManagerRsp result) {
												// Stored with result "0", so isAiSpeechCanUsed stays
												// false until a later verification returns "1".
												saveLicenseInfo("0", serialNumber);
											}

											@Override
											public void onFailed(int errorCode, String errorMsg) {

											}
										});
									}

								} else {
									saveLicenseInfo("0", "Not get SericalNumber");
								}

							}

						});

					}
				});

			}

		} else {
			// 本地化存储信息
			// Not allow register
			saveLicenseInfo("0", "Error return Value");
		}

	}

	private SpeechLicenceReq getSpeechLicenceReq(Context context, String type, String licenceSeq) {

		final int bufferLength = 1024;
		byte[] buffer = new byte[bufferLength];

		// The device id is read the same way as in AssessManagerImpl.initEngine, so both send the
		// same id.
		AIEngine.aiengine_get_device_id(buffer, context.getApplicationContext());
		String deviceId = new String(buffer).trim();

		String macInfo = WifiManagerFactory.getWifiManager(context).getMac();

		User user = UserFactory.getUserManager().getCurrentUser();

		SpeechLicenceReq req = new SpeechLicenceReq();
		req.setDeviceId(deviceId);
		req.setMac(macInfo);
		req.setType(type);
		req.setModuleType("1");

		// The licence sequence is added only when non-empty, and school and class only when a
		// current user exists.
		if (!TextUtils.isEmpty(licenceSeq)) {
			req.setLicenceSeq(licenceSeq);
		}

		if (user != null) {
			req.setSchoolId(user.getSchoolId());
			req.setClassId(user.getClassId());
		}
		return req;
	}

	private String getOnOffTyep() {
		// Every read of the cached type is logged.
		Logger.i("LicenseManagerImpl", "getOnOffTyep onOffTyep = " + onOffTyep, false);
		return onOffTyep;
	}

	private void setOnOffTyep(String onOffTyep) {
		this.onOffTyep = onOffTyep;
	}

}
