/*
 * Enumerates directories under the internal storage root, such as logs, configuration, databases
 * and downloads. Several of them are mirrored by *_bak entries beneath webaischool_bak, which sits
 * inside the hidden sys_hide directory. Each constant carries a path and a needRatio flag.
 * getDirMaxSize turns a configured megabyte limit into bytes, and getInstance finds the constant
 * whose current path equals a given string.
 */
package com.zalbera.webaischool.services.utils.filter.sdcardspace;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;

public enum InternalStorageFileDirectory {
	/** 隐藏目录 */
	sys_hide(SDCardUtils.internalStoragePath + ".WebAischool/", true),

	/**
	 * webaischool_bak chains off sys_hide, and the later _bak constants chain off webaischool_bak,
	 * so each base must stay declared above its users. For example, normallog_bak resolves to the
	 * internal root + ".WebAischool/WebAischool_bak/log/log/".
	 */
	webaischool_bak(sys_hide.getValue() + "WebAischool_bak/", false),

	webaischool(SDCardUtils.internalStoragePath + "WebAischool/", false),
	// ------------------------
	// this is the no ratio folder
	/** 每天一个的log目录 */
	normallog(SDCardUtils.internalStoragePath + "WebAischool/log/log/",
			false),

	normallog_bak(webaischool_bak.getValue() + "log/log/", false),
	/** log根目录 */
	logroot(SDCardUtils.internalStoragePath + "WebAischool/log/",
			false),
	/** 警告log目录 */
	warnlog(SDCardUtils.internalStoragePath + "WebAischool/log/warn/",
			false),

	warnlog_bak(webaischool_bak.getValue() + "log/warn/", false),
	/** 出错log目录 */
	errorlog(SDCardUtils.internalStoragePath + "WebAischool/log/error/",
			false),

	errorlog_bak(webaischool_bak.getValue() + "log/error/", false),
	/** 配置 */
	config(SDCardUtils.internalStoragePath + "WebAischool/local/config/",
			false),

	config_bak(webaischool_bak.getValue() + "local/config/", false),
	/**
	 * 数据库
	 */
	database(SDCardUtils.internalStoragePath
			+ "WebAischool/local/data/database/", false),

	database_bak(webaischool_bak.getValue() + "local/data/database/", false),

	databasebak(SDCardUtils.internalStoragePath
			+ "WebAischool/local/data/database_bak/", false),

	databasebak_bak(webaischool_bak.getValue()
			+ "local/data/database_bak/", false),
	/** wifi信息记录 */
	wifi(SDCardUtils.internalStoragePath + "WebAischool/local/wifi/",
			false),
	/** 图片 */
	image(SDCardUtils.internalStoragePath + "WebAischool/local/image/",
			false),
	/** 录音 */
	recorder(SDCardUtils.internalStoragePath + "local/temp/recorder/",
			false),
	/** 语音资源 */
	speechasset(SDCardUtils.internalStoragePath + "local/speechasset/",
			false),
	/** 语言 */
	language(SDCardUtils.internalStoragePath + "WebAischool/local/language/",
			false),
	/** 系统配置信息 */
	systemconfig(SDCardUtils.internalStoragePath + "WebAischool/sysconfig/",
			false),
	/** 用户数据 */
	userdata(SDCardUtils.internalStoragePath + "WebAischool/userdata/",
			false),
	/** 其它字体目录 */
	otherfonts(SDCardUtils.internalStoragePath + "otherfonts/", false),

	others(SDCardUtils.internalStoragePath + "WebAischool/local/temp/others/",
			false),
	/** 升级迁移 */
	update(SDCardUtils.internalStoragePath + "WebAischool/download/update/",
			false),
	/** 书城 */
	portail(SDCardUtils.internalStoragePath
			+ "WebAischool/download/portail/", false),
	
	/**
	 * 存放macInfo的目录
	 */
	macInfo(SDCardUtils.internalStoragePath + "macInfo/", false);

	/**
	 * Neither field is final. Calling setValue changes the path a constant returns, and what
	 * getInstance matches, for every caller for the rest of the process.
	 */
	private String value;
	private boolean needRatio;

	InternalStorageFileDirectory(String value, boolean needRatio) {
		this.value = value;
		this.needRatio = needRatio;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the needRatio
	 */
	public boolean isNeedRatio() {
		return needRatio;
	}

	/**
	 * @param needRatio
	 *            the needRatio to set
	 */
	public void setNeedRatio(boolean needRatio) {
		this.needRatio = needRatio;
	}

	/**
	 * 获取目录 最大大小,配置单位M,返回字节数
	 * 
	 * @return
	 */
	public long getDirMaxSize() {

		long ret = 0;

		// The key is built from name(), so database looks up "pad_sdcard_limit_database".
		String strKey = "pad_sdcard_limit_" + name();
		AppConfigurator appCfg = AppConfigurator.getEnum(strKey);
		AppConfigUtil util = SingletonFactory
				.getInstance(AppConfigUtil.class);
		String strRet = util.getValue(appCfg);
		if(strRet != null)
			try {
				ret = Long.parseLong(strRet);
				// Converts megabytes to bytes: "20" gives 20971520. A null or non-numeric config
				// value leaves the result at 0, and the parse failure is only printed.
				ret *= 1024 * 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		return ret;

	}

	/**
	 * Exact string comparison over all constants in declaration order; the first match is
	 * returned. Returns null when nothing matches, including when the path was changed by
	 * setValue.
	 */
	public static InternalStorageFileDirectory getInstance(String value) {

		for (InternalStorageFileDirectory directory : values())
			if (directory.getValue().equals(value))
				return directory;

		return null;

	}
}
