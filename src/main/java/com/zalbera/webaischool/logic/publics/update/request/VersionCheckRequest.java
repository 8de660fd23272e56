/*
 * Asks the server whether an upgrade exists for the given version and, when the reply describes a
 * usable package, hands its download details to the update manager. send builds the request from
 * the platform number and the stored version, then the asynchronous callback turns the reply into
 * a single yes or no for the listener. onCheckEnd(true) is only reported right after
 * setDownLoadInfo has stored the URL, version and size.
 */
package com.zalbera.webaischool.logic.publics.update.request;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateCheckListener;
import com.zalbera.webaischool.logic.publics.update.interfaces.IUpdateManager;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoReq;
import com.zalbera.webaischool.logic.publics.update.request.model.CheckUpgradeInfoRsp;

public class VersionCheckRequest {
	private static final String TAG = "VersionCheckRequest";
	
	/**
	 * Receives the download info; a positive result is only reported when both manager and
	 * listener are present.
	 */
	private final IUpdateManager manager;
	/** 统一异步事件监听器 */
	private final IUpdateCheckListener listener;
	
	/**
	 * The current version sent to the server; set once in the constructor.
	 */
	private String     versionNo = null;

	public VersionCheckRequest(String versionNo, IUpdateManager manager,final IUpdateCheckListener listener) {
		this.manager = manager;
		this.listener = listener;
		this.versionNo = versionNo;
	}

	public void send() {		
		  CheckUpgradeInfoReq req = new CheckUpgradeInfoReq();
		  req.setAppId(AppConstants.PAD_PLANTFORM_NUMBER);
	      req.setVersionNo(this.versionNo);

			AischoolHttpUtil.callInterface(req,
					"/ClientApi/getUpgradeInfo",
					CheckUpgradeInfoRsp.class,
					new ISimpleJsonCallable<CheckUpgradeInfoRsp>() {
						@Override
						public void onSuccess(CheckUpgradeInfoRsp result) {
							try {
								// A missing reply body counts as no upgrade available.
								if(result == null){
									if (listener != null) {
										listener.onCheckEnd(false);
									}
								}
								else {
									String newVersionCode = result.getVersionNo();
									String downLoadURL = SingletonFactory.getInstance(AppConfigUtil.class).getValue(
											AppConfigurator.dls_redirect_url_wan);
									// The download URL is the configured redirect base joined to
									// the package path by a slash, e.g. base B and path p/x.apk
									// give B/p/x.apk. Without either part there is no URL.
									downLoadURL = downLoadURL == null || result.getPackagePath() == null
											? null : downLoadURL+"/"+result.getPackagePath();
									// Stays 0 when the size is null or empty, and 0 later means no
									// upgrade; e.g. "1048576" parses to 1048576, while non-numeric
									// text throws and ends in the catch below.
									long   apkSize     = 0;
									if(result.getPackageSize() != null && !"".equals(result.getPackageSize())){
										apkSize = Long.valueOf(result.getPackageSize());
									}
									if (listener != null &&
										manager  != null) {
										// Any one missing piece gives false; e.g. version "2.1"
										// with a URL but size 0 is still false.
										if(newVersionCode == null || 
										   downLoadURL    == null ||
										   apkSize == 0){
											listener.onCheckEnd(false);
										} else {
											// The manager is filled in first so the listener
											// already finds the download info stored when told
											// true.
											manager.setDownLoadInfo(downLoadURL, newVersionCode, apkSize);
											listener.onCheckEnd(true);
										}
									}
								}
							} catch (Exception e) {
								// Parsing and config lookup failures are logged and reported as no
								// upgrade.
								Logger.e(TAG, e.toString());
								if (listener != null) {
									listener.onCheckEnd(false);
								}
							}
						}

						@Override
						public void onFailed(int errorCode, String errorMsg) {
							if (listener != null) {
								listener.onCheckEnd(false);
							}
						}

					});

	}

}
