/*
 * Base callback for JSON requests that stamps each request with identity and tracing headers,
 * records the server's business time from the response headers, and reduces all outcomes to two
 * abstract methods. Transport errors, bad HTTP status codes and error payloads each become
 * onFailed with a numeric code. A parsed body becomes onSucceed only when SuccessCode accepts its
 * result code; otherwise it becomes onFailed with the server result's code and message. Subclasses
 * implement onSucceed and onFailed and may override isServerResultSuccess.
 */
package com.zalbera.webaischool.logic.common.nets.http;

import android.text.TextUtils;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.aischool.service.entity.ServerResult;
import com.zalbera.aischool.service.entity.SuccessCode;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.encrypt.HashProcessUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.service.ui.CommonUtils;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUserManager;
import com.zalbera.webaischool.logic.tools.languagechange.LanguageChangeFactory;
import com.zalbera.webaischool.services.utils.common.DeviceUtils;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import java.util.Map;

/**
 * @Title: CommonJsonHttpCallable.java
 * @Description:网络请求对外统一接口，所有接口统一在该类上编程
 */
public abstract class CommonJsonHttpCallable<M extends BaseResponse<M>> implements
		IJsonHttpCallable<M> {
	/** 日志 */
	private static final String TAG = CommonJsonHttpCallable.class
			.getSimpleName();
	/** 请求参数 */
	private static HttpParameter param = SingletonFactory
			.getInstance(HttpParameter.class);
	/** 响应时间 */
	private String responseTime;

	@Override
	public void addHttpHeader(Map<String, String> headerFields) {
		// 设置自定义Http消息头
		addAiSchoolHttpHeader(headerFields);
	}

	/**
	 * @description 系统Http消息头关键信息设置
	 * @param headerFields
	 */
	public static void addAiSchoolHttpHeader(Map<String, String> headerFields) {
		// X-User-Account is added only when a current user with a non-empty id exists.
		// X-Device-Type, by contrast, is always put and falls back to an empty string.
		IUserManager userManager = UserFactory.getUserManager();

		if (userManager != null && userManager.getCurrentUser() != null) {
			String userId = userManager.getCurrentUser().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				headerFields.put("X-User-Account", userId);
			}
		}
		String userType = "";
		if (userManager != null
				&& UserFactory.getUserManager().getCurrentUser() != null) {
			userType = UserFactory.getUserManager().getCurrentUser()
					.getUserType();
			if (TextUtils.isEmpty(userType)) {
				userType = "";
			}
		}
		headerFields.put("X-Device-Type", userType);
		headerFields.put("X-Api-Version", "1.0.0");
		headerFields.put("Content-Type", "application/json");

		// 获取设备ID 并加入到头部
		String deviceId = DeviceUtils.getDeviceId();
		// The same device id feeds three headers: X-Device-Id, the keyed hash in X-Device-Hash,
		// and the prefix of X-Uid.
		headerFields.put("X-Device-Id", deviceId);

		/********** 获取Key并加入到X-Device-Hash **********/

		String hashKey = "YOUR_DEVICE_HASH_KEY";
		String hashInfo = HashProcessUtil.getHashInfo(deviceId, hashKey);
		headerFields.put("X-Device-Hash", hashInfo);

		headerFields.put("X-Client-Agent", "Zalbera_PAD/1.0");
		// 侦听端口号
		headerFields.put("X-Listener-Port", CommonUtils
				.getPortNum(WebAischoolApplication.getInstance()));

		/********** 为每次请求生成UID **********/

		String requestTime = DateUtil.getDateString(
				DateUtil.getSystemDateTime(), "yyyyMMddHHmmssSSS");
		// One timestamp serves both X-Uid and X-Request-Time, so the two always match. The uid is
		// the device id followed by the 17-character yyyyMMddHHmmssSSS time.
		String uid = deviceId + requestTime;
		Logger.i(TAG, "requestTime:" + requestTime, false);
		headerFields.put("X-Uid", uid);
		headerFields.put("X-Request-Platform", AppConstants.PAD_PLANTFORM_NUMBER);
		headerFields.put("X-Request-Time", requestTime);
		headerFields.put("X-Client-Language", LanguageChangeFactory.getLanguageChangeManager().getLanguage()); 
		headerFields.put("X-Request-AppName", AppConstants.COM_TIANWE_WEBAISCHOOL);
	}

	@Override
	public void onHttpRequestError(int httpExceptionCode) {
		// Transport failures and non-success HTTP status codes reach subclasses as onFailed with
		// no message.
		onFailed(httpExceptionCode, null);
	}

	@Override
	public void onResponseCodeError(int responseCode) {
		onFailed(responseCode, null);
	}

	@Override
	public void setRequestParam(RequestParamHolder requestParam) {

	}

	@Override
	public void onResponseHeader(Map<String, String> headerFields) {
		Logger.i(TAG, "headerFields = " + headerFields, false);

		// Stored per instance and copied into the response by onSuccess. It holds whatever the
		// last onResponseHeader call saw, and stays null if the header is absent or no headers
		// arrived.
		responseTime = headerFields.get("X-Bussiness-Time");
		Logger.i(TAG, "responseTime:" + responseTime, false);
	}

	@Override
	public void onResponseDataError(String errorCode, String errorMessage, M data) {
		// errorCode is parsed as an int, so a non-numeric errorCode throws NumberFormatException
		// here.
		onFailed(Integer.parseInt(errorCode), errorMessage);
	}

	@Override
	public void onSuccess(M serverResultInfo) {
		// 设置服务器响应时间
		if (serverResultInfo != null) {
			serverResultInfo.setResponseTime(responseTime);
		}

		// 响应成功判断
		if (isServerResultSuccess(serverResultInfo)) {
			onSucceed(serverResultInfo);
		} else {
			// The failure code defaults to -1 and stays there when the response or its server
			// result is null, or when the code is not numeric. For example, resultCode "E12" logs
			// a warning and yields onFailed(-1, message).
			int errorCode = -1;
			String errorMessage = null;
			if (serverResultInfo != null) {
				ServerResult serverResult = serverResultInfo.getServerResult();
				if (serverResult != null) {
					try {
						errorCode = Integer.valueOf(serverResult
								.getResultCode());
					} catch (NumberFormatException e) {
						Logger.w(TAG, "resultCode not convert to integer,resultcode = "+serverResult.getResultCode());
					}
					errorMessage = serverResult.getResultMessage();
				}
			}
			// 处理失败
			onFailed(errorCode, errorMessage);
		}
	}

	/**
	 * @param serverResultInfo
	 * @return
	 * @description 判断服务器返回是否成功,应用中可以重写本方法
	 */
	protected boolean isServerResultSuccess(M serverResultInfo) {
		// Returns false for a null response or a missing server result; otherwise success means
		// SuccessCode.contain accepts the result code. Overriding this changes which responses
		// reach onSucceed.
		boolean result = false;
		if (serverResultInfo != null) {
			ServerResult serverResult = serverResultInfo.getServerResult();
			if (serverResult != null) {
				String resultCode = serverResult.getResultCode();
				result = SuccessCode.contain(resultCode);
			}
		}
		return result;
	}

	/**
	 * 成功返回的通知接口
	 * 
	 * @param data
	 */
	public abstract void onSucceed(M data);

	/**
	 * 失败返回的通知接口
	 * 
	 * @param errorCode
	 * @param errorMsg
	 */
	public abstract void onFailed(int errorCode, String errorMsg);
}
