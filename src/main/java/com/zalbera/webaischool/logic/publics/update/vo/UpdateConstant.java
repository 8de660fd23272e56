/*
 * File system locations used by the update flow, each fixed when the class loads from internal
 * storage directories and application constants.
 */
package com.zalbera.webaischool.logic.publics.update.vo;

import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

/**
 * File names are appended by plain concatenation with no separator added, so e.g. an update
 * directory value of D/ yields D/update.apk and D/info.data.
 */
public class UpdateConstant {
	// 备份版本更新路径
	public static final String UPDATE_PATH_BAK = InternalStorageFileDirectory.webaischool.getValue() + "update";
	// 版本更新路径
	public static final String UPDATE_PATH     = InternalStorageFileDirectory.update.getValue();
	// 备份版本更新APK文件
	public static final String UPDATE_APK_BAK  = InternalStorageFileDirectory.webaischool.getValue() + "webaischool.apk";
	// 版本更新APK文件
	public static final String UPDATE_APK      = UPDATE_PATH + "update.apk";
	// 版本更新信息文件
	public static final String UPDATE_INFO     = UPDATE_PATH + "info.data";
	// 版本更新数据库文件
	public static final String UPDATE_DBUPDATE = UPDATE_PATH + "updateXml.xml";
	// 版本更新文件描述文件
	public static final String UPDATE_DESCRIPTION = UPDATE_PATH + "description.xml";
	// 版本更新标示文件
	public static final String UPDATE_FLAG_FILE = UPDATE_PATH + "needUpdate";
	// 版本更新配置文件文件
	public static final String UPDATE_CFGUPDATE= UPDATE_PATH + AppConstants.APP_PROPERTIES;
	/**
	 * Unlike UPDATE_CFGUPDATE, which takes its file name from AppConstants, this path always ends
	 * in initConfig.properties.
	 */
	public static final String UPDATE_CFGUPDATE1= UPDATE_PATH + "initConfig.properties";
}
