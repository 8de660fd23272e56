/*
 * Hands out the one shared language manager: each call asks SingletonFactory for the
 * LanguageChangeManageImpl instance, so all callers reach the same object through
 * ILanguageChangeManager.
 */
package com.zalbera.webaischool.logic.tools.languagechange;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.tools.languagechange.interfaces.ILanguageChangeManager;
import com.zalbera.webaischool.logic.tools.languagechange.manager.LanguageChangeManageImpl;

/**
 * 语言切换工厂类
 */
public class LanguageChangeFactory {

	
	/**
	 * 获取语言切换管理实例
	 * 
	 * @return
	 */
	public static ILanguageChangeManager getLanguageChangeManager() {
		return SingletonFactory.getInstance(LanguageChangeManageImpl.class);
	}
	
}
