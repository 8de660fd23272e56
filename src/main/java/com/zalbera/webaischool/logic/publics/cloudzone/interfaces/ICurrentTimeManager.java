package com.zalbera.webaischool.logic.publics.cloudzone.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;

/**
 * 进入学校门户的接口
 */
public interface ICurrentTimeManager {

	/**
	 * 向平台取当前时间和登录id，然后打开学校门户页面。结果在主线程回调。
	 * 
	 * @param context 用来打开页面的 Activity
	 * @param platformIp 平台地址
	 * @param listener 结果监听
	 */
	void entrySpace(Context context, String platformIp, IGotoWebviewListener listener);
}
