/*
 * Sends the bureau list query: the constructor fixes the endpoint and keeps the request entity and
 * listener, and send hands both to HttpUtil along with a callback. The callback forwards a parsed
 * GetSchoolListRsp to onScuess or reports onFailed. It also fills the request headers with device,
 * client, time and language data. Each send builds its headers anew, so the time and id values
 * change from call to call.
 */
package com.zalbera.webaischool.logic.publics.login.request;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.encrypt.HashProcessUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.HttpUtil;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.ICustomHttpCallable;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGetSchoolListListener;
import com.zalbera.webaischool.logic.publics.login.model.GetSchoolNameListReq;
import com.zalbera.webaischool.logic.publics.login.response.GetSchoolListRsp;
import com.zalbera.webaischool.logic.tools.languagechange.LanguageChangeFactory;
import com.zalbera.webaischool.logic.tools.network.WifiManagerFactory;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.common.DeviceUtils;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import java.util.Map;

/**
 * 
 * 详细描述：获取所属学校列表的请求
 */
public class GetSchoolListRequest {

	/**
	 * 日志初始化
	 */
	private static final String TAG = GetSchoolListRequest.class.getSimpleName();
	
	/**
	 * Path appended to the configured base address.
	 */
	private static final String GETSCHOOLLIST_URL= "/manager/queryBureauList";
	
	private String url="";
    
    private HttpParameter param;
	
	private GetSchoolNameListReq req;
	
	private IGetSchoolListListener listener;
	
	
	/**
	 * The endpoint is built once: the configured base URL followed by the fixed path.
	 * A missing base becomes the text "null" instead of throwing.
	 */
	public GetSchoolListRequest(GetSchoolNameListReq req, IGetSchoolListListener listener){
		param=SingletonFactory.getInstance(HttpParameter.class);
	       // The base address comes from the app configuration singleton under the maischool_url
	       // key.
	       url=SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.maischool_url);    
	       url = url + GETSCHOOLLIST_URL;
	       // Entity and listener are kept as given; a null listener makes both outcomes silent.
	       this.req=req;
	       this.listener=listener;
	}
	
	/**
	 * The response or the failure is passed on when a listener was given.
	 */
	public void send(){
		HttpUtil.sendRequest(req, url, GetSchoolListRsp.class, new ICustomHttpCallable<GetSchoolListRsp>() {

			// Adds no extra request parameters.
			@Override
			public void setRequestParam(RequestParamHolder params) {
				
			}

			@Override
			public void onSuccess(GetSchoolListRsp response) {
				
				if (listener != null) {
					listener.onScuess(response);
				} 
				
			}

			// The status key and description are dropped, so the listener only learns that the
			// call failed.
			@Override
			public void onFailed(int key, String stateDesc) {
				if (listener != null) {
					listener.onFailed();
				}
			}

			@Override
			public void addHttpHeader(Map<String, String> headerFields) {
				// These headers are filled anew on every send; the device hash, request id and
				// request time below are all derived from the device id and the current time.
				headerFields.put("X-Api-Version", "1.0.0");
				headerFields.put("Content-Type", "application/json");			
				String deviceId = DeviceUtils.getDeviceId();
				headerFields.put("X-Device-Id", deviceId);			
				// The MAC address is read through the Wi-Fi manager of the application instance.
				String mac = WifiManagerFactory.getWifiManager(WebAischoolApplication.getInstance()).getMac();				
				headerFields.put("X-Device-Mac",  mac);				
				String deviceKey = "DEVICE_KEY_PLACEHOLDER";
				// Device id combined with the fixed device key by HashProcessUtil.
				String deviceInfo = HashProcessUtil.getHashInfo(deviceId, deviceKey);
				headerFields.put("X-Device-Hash", deviceInfo);			
				headerFields.put("X-Client-Agent", "Zalbera_PAD/1.0");		
				String portNum = CommonUtils.getPortNum(WebAischoolApplication.getInstance());
				headerFields.put("X-Listener-Port", portNum);
				// The time is formatted to milliseconds as 17 digits (yyyyMMddHHmmssSSS). The same
				// string goes into X-Uid and X-Request-Time, so both match.
				String time = DateUtil.getDateString(DateUtil.getSystemDateTime(), "yyyyMMddHHmmssSSS");
				// Request id is the device id followed directly by those 17 digits; for example, a
				// device id abc gives abc plus the time digits.
				String uid = deviceId + time;
				headerFields.put("X-Uid", uid);				
				headerFields.put("X-Request-Platform", AppConstants.PAD_PLANTFORM_NUMBER);			
				headerFields.put("X-Request-Time", time);
				// Client language as currently set in the app's language manager.
				headerFields.put("X-Client-Language",
						LanguageChangeFactory.getLanguageChangeManager().getLanguage());
				headerFields.put("X-Request-AppName", AppConstants.COM_TIANWE_WEBAISCHOOL);			
				Logger.i(TAG, "addHttpHeader headerFields = " + headerFields.toString(), false);
			}
		});
	}
	
	
}
