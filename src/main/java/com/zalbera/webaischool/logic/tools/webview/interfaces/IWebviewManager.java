/*
 * Contract for recording speech and handing the result to a named JavaScript function inside a
 * WebView.
 */
package com.zalbera.webaischool.logic.tools.webview.interfaces;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public interface IWebviewManager {
	
	/**
	 * 录制音频并将结果回调给webview中的js方法
	 */
	void speechRecord(Context c,WebView webview,String speechRefText,String functionName);

}
