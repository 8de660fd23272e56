/*
 * The constructor loads a Properties map once from the config file. Reads are then served from
 * memory with per-item defaults, and every setValue rewrites the whole file through a temporary
 * file renamed over the original. A missing or unreadable file leaves the map empty, so every read
 * falls back to its default.
 */
package com.zalbera.webaischool.logic.publics.appconfig.util;

import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 应用配置：服务端下发的配置项（key/value），保存在 appConfig.properties 中，重启后仍然有效。
 * 取值时已保存的值优先，没有值时取该项的默认值。
 */
public class AppConfigUtil {

	private static final String TAG = "AppConfigUtil";

	/** 已保存的配置项 */
	private final Properties configs = new Properties();

	/** 配置文件 */
	private final File configFile;

	public AppConfigUtil() {
		// The file path itself comes from the default value of
		// propertieConfigInfo.appConfigFilePath, not from any saved value.
		configFile = new File(propertieConfigInfo.appConfigFilePath.getDefaultValue());
		if (configFile.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(configFile);
				configs.load(in);
			} catch (IOException e) {
				Logger.e(TAG, "read " + configFile + " failed.", e);
			} finally {
				close(in);
			}
		}
	}

	/**
	 * 获取配置值。
	 *
	 * @param configurator 配置项，为 null 时返回 null
	 * @return 已保存的值；没有保存或为空时返回配置项的默认值
	 */
	public String getValue(AppConfigurator configurator) {
		if (configurator == null) {
			return null;
		}
		String value = configs.getProperty(configurator.getKey());
		// An empty saved string counts as unset, so a key stored as "" still returns the
		// configurator's default.
		if (StringUtil.isNull(value)) {
			value = configurator.getDefaultValue();
		}
		return value;
	}

	/**
	 * 保存配置值并写入配置文件。value 为 null 时删除该项。
	 *
	 * @param key 配置项的 key
	 * @param value 配置值
	 */
	public synchronized void setValue(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			configs.remove(key);
		} else {
			configs.setProperty(key, value);
		}
		// The whole map is written on every change while this method holds its lock, so concurrent
		// setValue calls cannot interleave their writes.
		store();
	}

	/**
	 * 先写临时文件，成功后再替换原文件。
	 */
	private void store() {
		File dir = configFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmpFile = new File(configFile.getAbsolutePath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmpFile);
			configs.store(out, "app config");
			// Closed before the rename so the temporary file is complete. Setting it to null stops
			// the finally block from closing it a second time.
			out.close();
			out = null;
			// If the rename fails, the old file is deleted and the rename is tried once more.
			if (!tmpFile.renameTo(configFile)) {
				configFile.delete();
				tmpFile.renameTo(configFile);
			}
		} catch (IOException e) {
			Logger.e(TAG, "write " + configFile + " failed.", e);
			tmpFile.delete();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
