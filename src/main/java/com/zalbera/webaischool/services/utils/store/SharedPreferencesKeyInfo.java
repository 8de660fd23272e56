/*
 * Enumerates the SharedPreferences keys used by the store manager, with each constant carrying its
 * key string, and maps a key string back to its constant by a linear search over values().
 */
package com.zalbera.webaischool.services.utils.store;

/**
 * SharePreferences用到的存储键值
 * 
 */
public enum SharedPreferencesKeyInfo {

	// 课间休息定时时间间隔
	timeInterval("timeInterval"),

	// 屏幕锁定时间
	screenLockTime("screenLockTime"),

	// 当前所在的班级ID
	currentClassId("currentClassId"),

	// 历史记录对应的ID
	historyTeamRecordId("historyTeamRecordId"),

	// 批注功能的画笔颜色
	color("color"),

	// 批注功能的划线宽度
	strokewidth("strokewidth"),

	// 批注功能的橡皮宽度
	eraserWidth("eraserwidth"),

	// 批注功能的画笔与橡皮切换的模式
	scrawPanMode("scrawPanMode"),

	// 资源库资源列表的原分类key值
	categoryKey("categoryKey"),

	// 当前目录key值
	currentCategory("currentCategory"),

	// 历史目录记录对应的ID
	historyRecordIdKey("historyRecordIdKey"),

	// 是否已经保存头像
	uploadPortraitSuccess("uploadPortraitSuccess"),

	// 最后修改的头像
	lastModifyPortrait("lastModifyPortrait"),

	downloadPortraitId("downloadPortraitId"),

	// 接收头像Id
	downloadReceivePortraitId("downloadReceivePortraitId"),

	// 登录模式
	loginMode("loginMode"),
	
	classStartTime("classStartTime"), //上课开始时间 
	isClassing("isClassing"), //是否上课中
	paperPublish("paperPublish"), //试卷  
	portal("portal"), //portal 地址 
	chinesedictationcolor("chinesedictationcolor"), //语文听写画笔颜色
	chinesedictationstrokewidth("chinesedictationstrokewidth"); // 语文听写批注功能的划线宽度
	
	/**
	 * The stored key string can differ from the constant's name: eraserWidth stores "eraserwidth".
	 * Lookups therefore compare getKey() values, not name().
	 */
	private String key;

	private SharedPreferencesKeyInfo(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Enum constants are single shared instances, so changing a key here changes what every
	 * caller, and getInstance, sees for this constant.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns null when no key matches, including for a null key, since equals(null) is false.
	 */
	public static SharedPreferencesKeyInfo getInstance(String key) {
		for (SharedPreferencesKeyInfo info : SharedPreferencesKeyInfo.values()) {
			if (info.getKey().equals(key)) {
				return info;
			}
		}
		return null;
	}

}
