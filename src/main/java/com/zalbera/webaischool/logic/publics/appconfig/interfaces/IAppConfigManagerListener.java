/*
 * Contract implemented by AppConfigManagerImpl. sendAppconfigRequest starts a server fetch whose
 * results reach updateAppConfig, while updateConfig applies local property entries instead; both
 * update methods also set the display locale.
 */
package com.zalbera.webaischool.logic.publics.appconfig.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.appconfig.model.ConfigInfo;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import java.util.List;

public interface IAppConfigManagerListener {
	
	public void updateConfig(Context context, List<propertieConfigInfo> configList, ILoginListener iLoginListener );
	
	public void updateAppConfig(Context context, List<ConfigInfo> configList, IUpdataConfigListener mlistener);
	
	public void sendAppconfigRequest(Context context, IUpdataConfigListener listener);
}
