/*
 * Loads key-value settings from properties files into an in-memory map and answers lookups by
 * propertieConfigInfo constant, falling back to each constant's default. The constructor runs
 * init, which creates the config directory and then reads the system file and the init file when
 * they exist. getValue rereads the files whenever the map is empty. setValue writes one entry back
 * to a given file and updates the map.
 */
package com.zalbera.webaischool.services.config;

import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.utils.common.io.FileUtils;
import com.zalbera.service.utils.common.io.IOUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.common.init.FileInitEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Configurator {

	private final Map<String, String> configs = new HashMap<String, String>();

	public Configurator() {
		init();
	}

	/**
	 * 
	 * @Description: 初始化,读取配置文件信息
	 * @return void
	 */
	public synchronized void init() {

		File configDir = new File(
				propertieConfigInfo.configDirPath.getDefaultValue());
		FileInitEngine.initDir(configDir);

		// Order matters: both files feed the same map, so a key present in both ends up with the
		// init file's value.
		List<File> configFiles = new ArrayList<File>();

		// 自定义的系统配置文件
		File systemFile = new File(
				propertieConfigInfo.sysConfigFilePath.getDefaultValue()
						.toString());
		if (FileUtil.isFileExist(systemFile)) {
			configFiles.add(systemFile);
		}

		// 初始化信息，如url
		File initConfigFile = new File(
				propertieConfigInfo.initConfigFilePath.getDefaultValue()
						.toString());
		if (FileUtil.isFileExist(initConfigFile)) {
			configFiles.add(initConfigFile);
		}

		for (File configFileItem : configFiles) {
			loadConfig(configFileItem);

		}

	}

	/**
	 * 
	 * @Description: 读取配置文件信息
	 * @param file
	 *            配置文件
	 * @return void
	 */
	public void loadConfig(File file) {
		Properties propertie = new Properties();
		InputStream inputStream = null;
		// Any failure here, including a missing or unreadable file, is rethrown as
		// ServiceException naming the file; the finally block closes the stream in every case.
		try {
			inputStream = FileUtils.openInputStream(file);
			propertie.load(inputStream);
			Set<Object> keys = propertie.keySet();
			for (Object key : keys) {
				if (key instanceof Object) {
					configs.put((String) key,
							propertie.getProperty((String) key));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
					"read config file " + file + " failed.", e);
		} finally {
			IOUtils.closeQuietly(inputStream);

		}
	}

	/**
	 * 获取指定配置项的值
	 * 
	 * @param configInfo
	 *            配置信息的枚举值
	 * @return 配置key值对应的配置value
	 */
	public String getValue(propertieConfigInfo configInfo) {

		if (configs == null) {
			throw new ServiceException(
					ServiceExceptionCode.objectNullCode.getCodeValue(),
					"configs is null.");
		}
		if (configInfo == null) {
			throw new ServiceException(
					ServiceExceptionCode.objectNullCode.getCodeValue(),
					"key is null.");
		}

		// When neither file exists the map stays empty, so every lookup reads the disk again
		// before falling back to defaults.
		if (configs.isEmpty()) {
			init();
		}

		String result = configs.get(configInfo.getKey());

		// Example: for readTimeout with no stored entry, or with an entry that StringUtil.isNull
		// rejects, the result is the default "10000".
		if (StringUtil.isNull(result)) {
			result = configInfo.getDefaultValue();
		}

		return result;
	}

	/**
	 * 更新或者添加一条配置信息
	 */
	public void setValue(String filePath, String key, String value) {
		Properties prop = new Properties();
		InputStream fis = null;
		OutputStream fos = null;
		try {
			// The file is read in full before FileOutputStream truncates it, so existing entries
			// are stored back along with the new one. A missing file ends in ServiceException
			// before the map is touched.
			fis = new FileInputStream(filePath);
			prop.load(fis);
			fos = new FileOutputStream(filePath);
			prop.setProperty(key, value);
			prop.store(fos, "Update '" + key + "' value");
			configs.put(key, value);
		} catch (IOException e) {
			throw new ServiceException(
					ServiceExceptionCode.defaultExceptionCode.getCodeValue(),
					"read inputStream failed.", e);
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}

	}

}
