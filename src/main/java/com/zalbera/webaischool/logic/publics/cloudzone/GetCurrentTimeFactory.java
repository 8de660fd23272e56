/*
 * Returns the ICurrentTimeManager by passing the CurrentTimeManagerImpl class to
 * SingletonFactory.getInstance, so callers only ever see the interface.
 */
package com.zalbera.webaischool.logic.publics.cloudzone;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.cloudzone.interfaces.ICurrentTimeManager;
import com.zalbera.webaischool.logic.publics.cloudzone.manager.CurrentTimeManagerImpl;

/**
 * 进入学校门户的工厂类
 */
public class GetCurrentTimeFactory {

	/**
	 * 获取进入学校门户的操作类
	 * 
	 * @return 操作类实例
	 */
	public static ICurrentTimeManager getCurrentTimeManager() {
		return SingletonFactory.getInstance(CurrentTimeManagerImpl.class);
	}
}
