/*
 * Keeps the user's language choice in a JSON file under the language storage directory and turns
 * it into a locale code. save writes a LanguageConfig to that file as JSON and read parses it
 * back. getLanguage calls read on every call and caches nothing, so a save takes effect on the
 * next lookup. When no file exists, getLanguage falls back to the default language from the app
 * configuration. Read and write errors are printed and swallowed, not thrown.
 */
package com.zalbera.webaischool.logic.tools.languagechange.manager;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.utils.common.io.FileUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.tools.languagechange.interfaces.ILanguageChangeManager;
import com.zalbera.webaischool.logic.tools.languagechange.model.LanguageConfig;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;
import java.io.IOException;

/**
 * 语言切换接口实现类
 * 
 * 
 */
public class LanguageChangeManageImpl implements ILanguageChangeManager {

	public static final String FILE_STORE_PATH = InternalStorageFileDirectory.language.getValue();
	public static final String FILE_NAME = "languageconfig.json";

	@Override
	public LanguageConfig read() {
		LanguageConfig config = null;

		// Returns null when the file is missing, and also when reading throws an IOException,
		// because config is still null at that point.
		File language_config_file = new File(FILE_STORE_PATH + FILE_NAME);
		if (language_config_file.exists() == false) {
			return null;
		}

		try {
			// 读取文件
			String text_json_content = FileUtils.readFileToString(language_config_file, "UTF-8");
			config = FastJsonUtil.fromJson(text_json_content, LanguageConfig.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return config;
	}

	@Override
	public void save(LanguageConfig languageConfig) {
		File save_directory_file = new File(FILE_STORE_PATH);
		// Creates the directory tree before writing so a first save on a fresh install has
		// somewhere to go; the result of mkdirs is not checked.
		if (save_directory_file.exists() == false || save_directory_file.isDirectory() == false) {
			save_directory_file.mkdirs();
		}

		File config_file = new File(FILE_STORE_PATH, FILE_NAME);

		try {
			FileUtil.saveStringToFile(FastJsonUtil.toJson(languageConfig), config_file, "UTF-8", false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getLanguage() {
		String lang = "zh_CN";
		LanguageConfig config = read();
		// A saved value of "2" maps to en_US; any other saved value, for example "1", maps to
		// zh_CN.
		if (config != null) {
			// 取本地配置好的值
			if (config.getLanguage().equals("2")) {
				return "en_US";
			} else {
				return "zh_CN";
			}
		} else {
			// 取应用配置的默认语言
			String defaultLang = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.defaultLang);
			// Only an exact "zh_CN" default keeps Chinese; any other default, such as "zh_TW",
			// yields en_US.
			if (!defaultLang.equals("zh_CN")) {
				return "en_US";
			}
		}
		return lang;
	}
	
}
