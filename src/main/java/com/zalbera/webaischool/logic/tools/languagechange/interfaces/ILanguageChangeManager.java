package com.zalbera.webaischool.logic.tools.languagechange.interfaces;

import com.zalbera.webaischool.logic.tools.languagechange.model.LanguageConfig;

/**
 * 语言切换接口类
 * 
 *
 */
public interface ILanguageChangeManager {

	
	/**
	 * 读取语言
	 * 
	 * @return
	 */
	public LanguageConfig read();
	
	/**
	 * 保存语言
	 * 
	 * @param config
	 */
	public void save(LanguageConfig config);
	
	/**
	 * 获取语言
	 * 
	 * @return
	 */
	public String getLanguage();
	
}
