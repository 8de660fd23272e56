/*
 * Holds the locally saved language choice as one string field, read and written unchanged through
 * its getter and setter.
 */
package com.zalbera.webaischool.logic.tools.languagechange.model;

import com.zalbera.service.entity.BaseEntity;

/**
 * 本地保存的语言设置："1" 为中文，"2" 为英文。
 */
public class LanguageConfig extends BaseEntity<LanguageConfig> {

	private static final long serialVersionUID = 1L;

	private String language;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
