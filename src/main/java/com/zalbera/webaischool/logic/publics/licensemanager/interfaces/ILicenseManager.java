package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.licensemanager.request.SpeechLicenceReq;
import com.zalbera.webaischool.logic.publics.licensemanager.vo.LicenseInfo;

/**
 * 语音授权管理接口
 */
public interface ILicenseManager {

	/**
	 * 获取语音功能开关类型，"1" 为开启
	 * 
	 * @return 开关类型
	 */
	String getAiSpeechOnOffType();

	/**
	 * 向服务端请求语音授权
	 * 
	 * @param req 授权请求
	 * @param listener 结果监听
	 */
	void GetSpeechAuthorization(SpeechLicenceReq req, IGetspeechAuthorizationListener listener);

	/**
	 * 保存授权信息，只保留最新一条
	 * 
	 * @param result 授权结果
	 * @param licenceSeq 流水号
	 */
	void saveLicenseInfo(String result, String licenceSeq);

	/**
	 * 查询保存的授权信息
	 * 
	 * @return 授权信息，不为 null
	 */
	LicenseInfo queryLicenseInfo();

	/**
	 * 语音授权是否可用
	 * 
	 * @return 可用时为 true
	 */
	boolean isAiSpeechCanUsed();

	/**
	 * 验证语音授权
	 * 
	 * @param context
	 */
	void aiSpeechVerification(Context context);
}
