/*
 * Resolves the device ID. It prefers the value cached on the current user. Otherwise it reads the
 * ID from the system and writes it back onto the user held by the user manager, so later calls can
 * take the cached path.
 */
package com.zalbera.webaischool.services.utils.common;

import android.text.TextUtils;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.command.CommandUtil;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUserManager;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;

/**
 * 类  名： DeviceUtils 
 * 描  述： 提供一些设备相关的工具方法
 */
public class DeviceUtils {
	
	/**
	 * TAG 
	 */
	private final static String TAG = DeviceUtils.class.getSimpleName();
	
	/**
	 * 获取应用全局信息
	 */
	private static ApplicationServiceInfo applicationInfo = SingletonFactory.getInstance(ApplicationServiceInfo.class);
	
	/**
	 * 获取设备ID
	 * @return 设备ＩＤ 
	 */
	public static String getDeviceId(){
		String deviceId = null;
		IUserManager manager = UserFactory.getUserManager();
		User user = null;
		if(manager != null){
			user = manager.getCurrentUser();
		}
		//从缓存中获取设备ID
		if(user != null && user.getDeviceId() != null && !TextUtils.isEmpty(user.getDeviceId())){
			deviceId = user.getDeviceId();
		}
		//从系统中获取设备ID
		else{
			// This path is reached when there is no manager, no current user, or no non-empty
			// cached ID.
			deviceId = CommandUtil.getOSSERIAL(applicationInfo.getApplicationContext());
			Logger.i(TAG, "device id:" + deviceId, true);
			if(user != null){
				user.setDeviceId(deviceId);
			}else{
				// With no current user, a fresh User is created only to carry the ID. If the
				// manager is also null, that user is dropped, so the next call reads the system
				// again.
				user = new User();
				user.setDeviceId(deviceId);
			}
			if(manager != null){
				manager.setCurrentUser(user);
			}
		}
		return deviceId;
	}
}
