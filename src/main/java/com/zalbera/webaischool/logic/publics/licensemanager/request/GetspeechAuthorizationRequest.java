/*
 * Asks the portal for speech authorization and reports the outcome to a listener. send() joins the
 * twsm_portal config value with "/ClientApi/speechAuthorization". It posts the stored
 * SpeechLicenceReq through AischoolHttpUtil and expects a SpeechLicenceManagerRsp in return.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.request;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IGetspeechAuthorizationListener;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechLicenceManagerRsp;

/*
 * 获取声纹特征授权请求
 */

public class GetspeechAuthorizationRequest {
	private SpeechLicenceReq speechLicenceReq;
	private IGetspeechAuthorizationListener listener;
	
	public GetspeechAuthorizationRequest(SpeechLicenceReq speechLicenceReq,IGetspeechAuthorizationListener listener){
		this.speechLicenceReq = speechLicenceReq;
		this.listener = listener;
	}
	
	/**
	 * 发送网络请求
	 */
	public void send(){
		// The portal address is looked up on every call, so the request follows the current config
		// value.
		String url = SingletonFactory.getInstance(AppConfigUtil.class).getValue(
				AppConfigurator.twsm_portal) + "/ClientApi/speechAuthorization";
		AischoolHttpUtil.sendRequest(speechLicenceReq, url, SpeechLicenceManagerRsp.class, new ISimpleJsonCallable<SpeechLicenceManagerRsp>(){

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				// Without a listener, the error code and message are discarded.
				if (listener != null) {
					listener.onFailed(errorCode, errorMsg);
				}
			}

			@Override
			public void onSuccess(SpeechLicenceManagerRsp result) {
				// Both the result and the listener must be non-null, so a null parsed response
				// ends the call with no callback at all.
				if (result != null && listener != null) {
					listener.onSuccess(result);
				}
			}
			
		});
		
	}
}
