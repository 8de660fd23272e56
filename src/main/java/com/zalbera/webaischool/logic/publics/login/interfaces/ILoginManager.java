/*
 * Main login contract, implemented by what LoginFactory returns. It covers typed and scan login, a
 * boolean pre-login check, local cache update, SD card status check, cloud zone directory removal
 * and school name lookup.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.login.model.GetSchoolNameListReq;

public interface ILoginManager {

	public void inputLogin(Context context, String userName, String password,
			String schoolId, ILoginListener listener);

	/**
	 * 扫码登录
	 * */
	public void scanLogin(Context context, String scanResult,
			IscanLoginListener listener);
	
	/**
	 * 自动登录，输入登录，注销登录流程的前置
	 * */
	public boolean beforeLogin (Context context, ILoginListener listener) ;
	

	public boolean updateLocalCache(Context context);

	public boolean checkSdcardStatus(Context context, ILoginListener listener);

	public void deleteCloudZoneDir();

	public void getSchoolName(GetSchoolNameListReq bean,
			IGetSchoolListListener listener);
	
}
