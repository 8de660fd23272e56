/*
 * Two static accessors that pass an implementation class to SingletonFactory.getInstance:
 * LicenseManagerImpl behind ILicenseManager and AssessManagerImpl behind IAssessManager. Callers
 * depend only on the interfaces.
 */
package com.zalbera.webaischool.logic.publics.licensemanager;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.IAssessManager;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ILicenseManager;
import com.zalbera.webaischool.logic.publics.licensemanager.manager.AssessManagerImpl;
import com.zalbera.webaischool.logic.publics.licensemanager.manager.LicenseManagerImpl;

/**
 * 语音授权与测评工厂类
 */
public class LicenseFactory {

	/**
	 * 获取语音授权管理类
	 * 
	 * @return 语音授权管理类实例
	 */
	public static ILicenseManager getLicenseManager() {
		return SingletonFactory.getInstance(LicenseManagerImpl.class);
	}

	/**
	 * 获取语音测评管理类，与 LicenseManagerImpl 使用的是同一个实例
	 * 
	 * @return 语音测评管理类实例
	 */
	public static IAssessManager getAssessManager() {
		return SingletonFactory.getInstance(AssessManagerImpl.class);
	}
}
