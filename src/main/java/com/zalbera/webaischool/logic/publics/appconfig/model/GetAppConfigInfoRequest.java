/*
 * Sends the app config request with the platform number and passes a successful response to
 * AppConfigManagerImpl.updateAppConfig, along with the stored Context and listener. Failures go
 * straight to the listener's onFailed.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.appconfig.manager.AppConfigManagerImpl;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;

/**
 *  获取App配置信息的网络请求类
 */

public class GetAppConfigInfoRequest {
	
	/**
	 * Static, so one lock covers every instance; responses from overlapping requests apply their
	 * config one at a time.
	 */
	private static final Byte[] mLock = new Byte[0];
	
	IUpdataConfigListener listener;
	
	public GetAppConfigInfoRequest(Context context,IUpdataConfigListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	/**
	 * Used only when a response arrives, where updateAppConfig reads its Resources, so it must
	 * still be valid then.
	 */
	private Context mContext;

	/**
	 * 发送请求数据
	 */
	public void send() {
		GetAppConfigInfoReq mGetAppConfigInfoReq = new GetAppConfigInfoReq();
		mGetAppConfigInfoReq.setApplicationId(AppConstants.PAD_PLANTFORM_NUMBER);
		AischoolHttpUtil.callInterface(mGetAppConfigInfoReq, "/ClientApi/getAppConfigInfo",
				AppConfigInfoRsp.class, new ISimpleJsonCallable<AppConfigInfoRsp>() {
					/**
					 * 请求成功
					 *
					 * @param result
					 *        :请求成功后的响应
					 */
					@Override
					public void onSuccess(AppConfigInfoRsp result) {
						Logger.i("sdf", "getAppconfig success"+result,true);
						synchronized (mLock) {
							GetAppConfigInfoRequest.this.onReceiveData(result);
						}
					}
					/**
					 * 请求失败
					 *
					 * @param errorCode
					 * @param errorMsg
					 */
					@Override
					public void onFailed(int errorCode, String errorMsg) {
						// The error code is logged and the message dropped; the listener's
						// onFailed takes no arguments, so it receives neither.
						Logger.i("sdf", "getAppconfig faile"+errorCode,false);
						if (listener != null) {
							listener.onFailed();
						}
					}
				});
	}

	/**
	 * 处理返回的配置信息
	 * 
	 * @param result
	 * @return void
	 */
	public void onReceiveData(AppConfigInfoRsp result) {
		// A null response is dropped without any listener call.
		if (result != null) {
			AppConfigManagerImpl mAppConfigManagerImpl = SingletonFactory.getInstance(AppConfigManagerImpl.class);
			
			// The listener is passed on; updateAppConfig decides whether onSuccess is called.
			mAppConfigManagerImpl.updateAppConfig(mContext, result.configList,listener);
		}
	}
}
