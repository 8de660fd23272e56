/*
 * Hands out the shared time-update manager: each call returns the UpdateTimeManager instance held
 * by SingletonFactory, typed as IUpdateTimeManager.
 */
package com.zalbera.webaischool.logic.tools.updatetime;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.tools.updatetime.interfaces.IUpdateTimeManager;
import com.zalbera.webaischool.logic.tools.updatetime.manager.UpdateTimeManager;

/**
 * 更新时间工厂
 * 
 * 
 */
public class UpdateTimeFactory {

	/**
	 * 获取更新时间
	 * 
	 * @return
	 */
	public static IUpdateTimeManager getUpdateTimeManager() {
		return SingletonFactory.getInstance(UpdateTimeManager.class);
	}

}
