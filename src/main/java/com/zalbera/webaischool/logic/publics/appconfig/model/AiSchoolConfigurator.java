/*
 * Supplies the Configurator base with a key list for shared-preference saving, the config files to
 * read and the application Context. Both lists are built on first call and then cached in fields.
 */
package com.zalbera.webaischool.logic.publics.appconfig.model;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.config.Configurator;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.logic.common.init.FileInitEngine;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AiSchoolConfigurator extends Configurator {

	private List<String> sharedPreferencesKeys = null;
	private List<File> configFiles = null;

	@Override
	protected List<String> getKeyNeedsSaveSharedPreferences() {
		if (sharedPreferencesKeys == null) {
			sharedPreferencesKeys = new ArrayList<String>();
			sharedPreferencesKeys.add(propertieConfigInfo.platformIP.getKey());
		}
		return sharedPreferencesKeys;
	}

	@Override
	protected List<File> getConfigFiles() {
		if (configFiles == null) {
			// The config directory is initialised before the files inside it are checked.
			File configDirFile = new File(propertieConfigInfo.configDirPath.getDefaultValue());
			FileInitEngine.initDir(configDirFile);
			
			configFiles = new ArrayList<File>();
			
			// Files are checked only once, the system file before the init file, so a file missing
			// at first call stays out of the cached list.
			File sysConfigFile = new File(propertieConfigInfo.sysConfigFilePath.getDefaultValue().toString());
			if (FileUtil.isFileExist(sysConfigFile)) {
				configFiles.add(sysConfigFile);
			}

			File initConfigFile = new File(propertieConfigInfo.initConfigFilePath.getDefaultValue().toString());
			if (FileUtil.isFileExist(initConfigFile)) {
				configFiles.add(initConfigFile);
			}
		}
		return configFiles;
	}

	/**
	 * Passes the entry's key together with its default value to the base lookup.
	 */
	public String getValue(propertieConfigInfo info) {
		return super.getValue(info.getKey(), info.getDefaultValue());
	}

	@Override
	protected Context getContext() {
		ApplicationServiceInfo applicationServiceInfo = SingletonFactory.getInstance(ApplicationServiceInfo.class);
		Context r = applicationServiceInfo.getApplicationContext();
		Logger.i("Configurator", "getContext() r = " + r,false);
		return r;
	}

}
