/*
 * Fixed strings: the platform number that GetAppConfigInfoRequest sends as applicationId, the
 * package name and a properties file name.
 */
package com.zalbera.webaischool.logic.constants;

public class AppConstants {
	// PAD平台号
	public static final String PAD_PLANTFORM_NUMBER = "10036000";
	// 包名
	public static final String COM_TIANWE_WEBAISCHOOL = "com.zalbera.webaischool";
	// 配置文件名
	public static final String APP_PROPERTIES = "webaischool.properties";
}
