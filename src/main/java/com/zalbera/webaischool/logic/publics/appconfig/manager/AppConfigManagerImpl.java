/*
 * Copies configuration entries into the shared AppConfigUtil store and then sets the app's display
 * locale. Local property defaults come in through updateConfig. Server entries come in through
 * updateAppConfig, which GetAppConfigInfoRequest calls after the fetch started by
 * sendAppconfigRequest succeeds. Both methods pick the language the same way and write it back
 * into the Resources configuration.
 */
package com.zalbera.webaischool.logic.publics.appconfig.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.publics.appconfig.interfaces.IAppConfigManagerListener;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.model.ConfigInfo;
import com.zalbera.webaischool.logic.publics.appconfig.model.GetAppConfigInfoRequest;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;
import com.zalbera.webaischool.logic.tools.languagechange.LanguageChangeFactory;
import com.zalbera.webaischool.logic.tools.languagechange.model.LanguageConfig;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.util.List;
import java.util.Locale;

public class AppConfigManagerImpl implements IAppConfigManagerListener{
	
	/**
	 * Stores each entry's default value under its key, then sets the locale. A null list skips the
	 * writes, but the locale step still runs. The ILoginListener argument is never called.
	 */
	@Override
	public void updateConfig(Context context,List<propertieConfigInfo> configList, ILoginListener iLoginListener) {
		if(configList != null){
			for (propertieConfigInfo configInfo : configList) {
				SingletonFactory.getInstance(AppConfigUtil.class).setValue(configInfo.getKey(), configInfo.getDefaultValue());
			}
		}
		
        Resources resources = context.getResources();//获得res资源对象  
        Configuration config = resources.getConfiguration();//获得设置对象  
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。  
        // A saved language choice, if there is one, takes precedence over the stored default_lang
        // value.
        LanguageConfig languageConfig = LanguageChangeFactory.getLanguageChangeManager().read();

        if (languageConfig == null) {
        	// Only the exact string zh_CN selects Chinese; any other value, or null, falls to
        	// English. For example, en_US gives Locale.ENGLISH.
        	String lang = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.defaultLang);
        	if("zh_CN".equals(lang)) {
        		config.locale = Locale.CHINESE;
        	} else {
        		config.locale = Locale.ENGLISH;
        	}
        } else if ("1".equals(languageConfig.getLanguage())) {
        	config.locale = Locale.CHINESE;
		} else if("2".equals(languageConfig.getLanguage())) {
			config.locale = Locale.ENGLISH;
		}
        resources.updateConfiguration(config, dm);
	}

	/**
	 * The listener's onSuccess fires only for a maischool_ssi entry with a non-empty value. That
	 * check runs before the other entries are stored, so at callback time only that key is known
	 * to be written. A null list, or no such entry, means no listener call from here.
	 */
	@Override
	public void updateAppConfig(Context context, List<ConfigInfo> configList, IUpdataConfigListener mlistener) {
		
		ConfigInfo mConfigInfo = new ConfigInfo();
		mConfigInfo.setKeyId(AppConfigurator.maischool_ssi.getKey());
		// The probe carries only the key, so indexOf matching relies on ConfigInfo.equals; a null
		// list maps to -1 and skips the block.
		int n = configList == null ? -1 : configList.indexOf(mConfigInfo);
		if(n != -1){
			mConfigInfo = configList.get(n);
			Logger.i("TAG", "updata appconfig onSuccess 00 schoolUrlConfig "+mConfigInfo.getKeyValue(), false);
			if(mConfigInfo.getKeyValue() != null && !mConfigInfo.getKeyValue().isEmpty()){
				SingletonFactory.getInstance(AppConfigUtil.class).setValue(mConfigInfo.keyId, mConfigInfo.keyValue);
				if(mlistener != null){
					Logger.i("TAG", "updata appconfig onSuccess 1", false);
					mlistener.onSuccess();
				}
			}
		}
		// Every entry is stored whatever the outcome above, including the maischool_ssi one
		// already written.
		if(configList != null){
			for (ConfigInfo configInfo : configList) {
				SingletonFactory.getInstance(AppConfigUtil.class).setValue(configInfo.keyId, configInfo.keyValue);
			}
		}
		
        Resources resources = context.getResources();//获得res资源对象  
        Configuration config = resources.getConfiguration();//获得设置对象  
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。  
        LanguageConfig languageConfig = LanguageChangeFactory.getLanguageChangeManager().read();

        if (languageConfig == null) {
        	String lang = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.defaultLang);
        	if("zh_CN".equals(lang)) {
        		// Unlike updateConfig, Chinese here is Locale.CHINA, which sets the CN country as
        		// well as the zh language.
        		config.locale = Locale.CHINA;
        	} else {
        		config.locale = Locale.ENGLISH;
        	}
        } else if ("1".equals(languageConfig.getLanguage())) {
        	config.locale = Locale.CHINA;
		} else if("2".equals(languageConfig.getLanguage())) {
			config.locale = Locale.ENGLISH;
		}
        resources.updateConfiguration(config, dm);
        Logger.i("TAG", "updata appconfig success", false);
	}

	@Override
	public void sendAppconfigRequest(Context context, IUpdataConfigListener listener) {
		new GetAppConfigInfoRequest(context,listener).send();
	}
}
