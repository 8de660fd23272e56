/*
 * Lists each configuration setting as a key paired with a default string: server addresses, file
 * and directory paths, logging, mail and HTTP limits. Path defaults are built once, when the enum
 * is initialised, from InternalStorageFileDirectory values or external storage. Configurator looks
 * settings up by key and uses the default when no loaded file supplies a value. sysConfigFilePath
 * and initConfigFilePath share the key configFileName, so one stored value would answer lookups
 * for both.
 */
package com.zalbera.webaischool.services.config;

import android.os.Environment;

import com.zalbera.webaischool.logic.constants.AppConstants;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;

/**
 * 
 * @ClassName: propertieConfigInfo
 * @Description: 配置属性的枚举类<br>
 * 类似 { key : value }
 */
public enum propertieConfigInfo {
	// 网站服务器地址
	maischool_url("maischool_url", "http://portal.example:8003"),

	// 平台地址
	platformIP("platformIP", ""),

	// 系统配置文件路径
	sysConfigFilePath("configFileName",
			InternalStorageFileDirectory.systemconfig.getValue().toString()
					+ AppConstants.APP_PROPERTIES),
	// 初始化配置
	initConfigFilePath("configFileName",
			InternalStorageFileDirectory.systemconfig.getValue().toString()
					+ "initConfig.properties"),

	// 应用配置文件路径
	appConfigFilePath("appConfigFileName",
			InternalStorageFileDirectory.systemconfig.getValue().toString()
					+ "appConfig.properties"),

	// SD卡保存地址
	saveSdcardPath("saveSdcardPath", Environment
			.getExternalStorageDirectory() + File.separator + "WebAischool/"),

	// 数据库文件路径
	logicDatabasePath("logicDatabasePath",
			InternalStorageFileDirectory.database.getValue() + "logic.db"),
	serviceDatabasePath("serviceDatabasePath",
			InternalStorageFileDirectory.database.getValue() + "service.db"),
	userDatabasePath("userDatabasePath",
			InternalStorageFileDirectory.userdata.getValue() + "user.db"),

	// 配置文件路径
	configDirPath("configDirPath",
			InternalStorageFileDirectory.systemconfig.getValue().toString()),

	// 日志文件路径
	logDirPath("logDirPath",
			InternalStorageFileDirectory.normallog.getValue().toString()),

	// 异常日志文件路径
	warnLogDirPath("warnLogDirPath",
			InternalStorageFileDirectory.warnlog.getValue().toString()),
	logRoot("logRoot", InternalStorageFileDirectory.logroot.getValue()
			.toString()),
	errorLogDirPath("errorLogDirPath",
			InternalStorageFileDirectory.errorlog.getValue().toString()),

	// 日志级别
	level("level", "Info"),

	// 日志文件最大值
	logFileMaxSize("logFileMaxSize", String.valueOf(1024 * 1024 * 10)),

	/* 发送邮件所需配置信息 */
	mailServerHost("mailServerHost", "smtp.sina.net"),
	mailServerPort("mailServerPort", "25"),
	userName("userName", "sender@mail.example"),
	password("password", "YOUR_PASSWORD"),
	fromAddress("fromAddress", "sender@mail.example"),
	toAddress("toAddress", "sender@mail.example"),
	// ---------http配置信息------------------------
	// http请求的默认编码
	httpEncoding("httpEncoding", "UTF-8"),
	// maxTotallConnectins
	maxTotalConnections("maxTotalConnections", String.valueOf(1000)),
	// Connections TimeOut
	connectionPoolTimeout("connectionPoolTimeout", String.valueOf(5000)),
	/**
	 * Both timeouts default to 10000 and, like every value here, are stored as strings that
	 * callers must parse.
	 */
	connectionTimeout("connectionTimeout", String.valueOf(10000)),
	readTimeout("readTimeout", String.valueOf(10000)),
	// 重试次数=3
	retryMaxCount("retryMaxCount", "3"),
	// 异常调用最大次数
	exceptionInvokeMaxCount("exceptionInvokeMaxCount", "3"),
	//每隔一段时间自动保存书写板数据
	writeboardAutoAddTime("writeboardAutoAddTime", "2000");

	/**
	 * Each constant keeps the pair given in its declaration; for example, logFileMaxSize gets
	 * "10485760" from 1024 * 1024 * 10.
	 */
	private propertieConfigInfo(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	// 配置信息的key值
	private String key;

	// 默认值
	private String defaultValue;

	/**
	 * 获取配置信息的key值
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 配置信息的key值
	 */
	public void setKey(String key) {
		// The setters change the constant itself, so the change is seen process-wide by every user
		// of that constant, and Configurator lookups then use the new key.
		this.key = key;
	}

	/**
	 * 获取配置信息的默认值
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 配置信息的默认值
	 */
	public void setDefaultValue(String defaultValue) {
		// Changing a path default does not reload anything; Configurator.init reads these defaults
		// only at the moment it runs.
		this.defaultValue = defaultValue;
	}

}
