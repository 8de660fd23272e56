/*
 * Sends a speech testing request to a configured server and passes the parsed reply to a listener.
 * The constructor stores the request body and listener. send() builds the URL from the
 * testing_address_port config value plus "/Testing" and posts it through AischoolHttpUtil, whose
 * callback forwards failures and non-null results.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.request;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ISpeechTestingListener;
import com.zalbera.webaischool.logic.publics.licensemanager.response.SpeechTestingRsp;

/*
 * 获取声纹库IP和口令请求
 */

public class GetSpeechTestingRequest {
	private SpeechTestingReq speechTestingReq;
	private ISpeechTestingListener listener;

	public GetSpeechTestingRequest(SpeechTestingReq speechTestingReq,
			ISpeechTestingListener listener) {
		this.speechTestingReq = speechTestingReq;
		this.listener = listener;
	}

	/*
	 * 发送网络请求
	 */
	public void send() {
		// The address is read from app config on each send, so a changed setting takes effect on
		// the next call.
		String url = SingletonFactory.getInstance(AppConfigUtil.class)
				.getValue(AppConfigurator.testing_address_port)
				+ "/Testing";
		AischoolHttpUtil.sendRequest(speechTestingReq, url,
				SpeechTestingRsp.class,
				new ISimpleJsonCallable<SpeechTestingRsp>() {

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						// A null listener is allowed, and the failure is then dropped.
						if (listener != null) {
							listener.onFailed(errorCode, errorMsg);
						}

					}

					@Override
					public void onSuccess(SpeechTestingRsp result) {
						// A null result produces no callback at all, neither onSuccess nor
						// onFailed.
						if (result != null && listener != null) {
							listener.onSuccess(result);
						}
					}
				});
	}
}
