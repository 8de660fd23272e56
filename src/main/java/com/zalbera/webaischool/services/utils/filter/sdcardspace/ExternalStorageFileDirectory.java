/*
 * Enumerates the app's cache directories, most under the external storage root, each with a path
 * and a flag for ratio-based size control. getDirMaxSize reads a per-directory limit from app
 * configuration, and getInstance maps a path string back to its constant. Both fields can be
 * changed through setters, so getInstance matches against the current values, not the declared
 * ones.
 */
package com.zalbera.webaischool.services.utils.filter.sdcardspace;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;

/**
 * 类 名 : ExternalStorageFileDirectory 描 述 : 外置SDCARD 缓存目录
 */
public enum ExternalStorageFileDirectory {
	/** 隐藏目录 */
	sys_hide(SDCardUtils.externalStoragePath + ".WebAischool/", true),

	/**
	 * Relies on sys_hide being declared above it, because enum constants are initialized in
	 * declaration order.
	 */
	webaischool_bak(sys_hide.getValue() + "webaischool_bak/", false),

	cloudzone(SDCardUtils.externalStoragePath + "WebAischool/", false),
	/** 票据 */
	ticket(SDCardUtils.externalStoragePath + "WebAischool/download/Ticket/",
			true),
	/** 全局视图LOGO */
	logo(SDCardUtils.externalStoragePath + "WebAischool/download/logo/", true),
	/** 花园 */
	garden(SDCardUtils.externalStoragePath + "WebAischool/download/garden/",
			true),
	/** 书城 */
	portail(SDCardUtils.externalStoragePath
			+ "WebAischool/download/portail/", true),
	/** 升级迁移 */
	update(SDCardUtils.externalStoragePath + "WebAischool/download/update/",
			false),
	/** 资源搜索 */
	searchResource(
			SDCardUtils.externalStoragePath + "WebAischool/download/" +
			"searchResource/", true),
	/** 离线版包含系统应用的外观主图*/
	systemUI(SDCardUtils.externalStoragePath + "WebAischool/download/systemUI/",
			true),
	/** 本地安装应用的外观主图 */
	install(SDCardUtils.externalStoragePath + "WebAischool/download/installSystemApp/",true),
	/** 群专题讨论区图片 */
	discussImgSource(SDCardUtils.externalStoragePath + "WebAischool/download/discussImgSource/",true),
	/** 群专题讨论区头像 */
	discussResource(SDCardUtils.externalStoragePath + "WebAischool/download/discussResource/",true),
	/** 背景主图 */
	backgroud(SDCardUtils.externalStoragePath + "WebAischool/download/background/",true),
	/** 写字板课件临时目录（内置目录--存储空间不统一）*/
	writeboard(SDCardUtils.internalStoragePath + "WebAischool/local/writeboard/", true),
	/** 班级剪影动作跟原图--入库目录*/
	classgallery(SDCardUtils.internalStoragePath + "WebAischool/local/writeboard/classgallery/", true);

	/**
	 * 文件目录地址
	 */
	private String value;
	/**
	 * 是否需要 文件 目录比例控制
	 */
	private boolean needRatio;

	/**
	 * @param value
	 * @param needRatio
	 */
	ExternalStorageFileDirectory(String value, boolean needRatio) {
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

		// The config key comes from the constant's name, so ticket looks up
		// "pad_sdcard_limit_ticket".
		String strKey = "pad_sdcard_limit_" + name();
		AppConfigurator appCfg = AppConfigurator.getEnum(strKey);
		AppConfigUtil util = SingletonFactory
				.getInstance(AppConfigUtil.class);
		String strRet = util.getValue(appCfg);
		if(strRet != null)
			try {
				ret = Long.parseLong(strRet);
				// The configured value is in megabytes: "50" becomes 50 * 1048576 = 52428800
				// bytes. A null or non-numeric value leaves the result at 0, and the parse failure
				// is only printed.
				ret *= 1024 * 1024;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		return ret;

	}

	/**
	 * Scans every constant in declaration order and compares path strings exactly, so a missing
	 * trailing slash finds nothing. Returns null when no constant matches.
	 */
	public static ExternalStorageFileDirectory getInstance(String value) {

		for (ExternalStorageFileDirectory directory : values())
			if (directory.getValue().equals(value))
				return directory;

		return null;

	}
}
