/*
 * Hands out the shared webview manager: every call asks SingletonFactory for the
 * WebviewManagerImpl instance, so all callers share one manager and its state.
 */
package com.zalbera.webaischool.logic.tools.webview;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.tools.webview.interfaces.IWebviewManager;
import com.zalbera.webaischool.logic.tools.webview.manager.WebviewManagerImpl;

public class WebviewFactory {
	
	/* 获取webview操作的manager */
	public static IWebviewManager getWebviewManager(){
		return SingletonFactory.getInstance(WebviewManagerImpl.class);
	}

}
