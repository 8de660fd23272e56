/*
 * Calls the platform's getCurrentTime endpoint and appends the returned loginId and time to the
 * portal URL read from AppConfigUtil. The resulting URL is opened in SystemWebView. Whatever
 * thread the HTTP callback runs on, starting the activity and every listener callback are posted
 * to the main looper. A null response, an empty portal URL or a failed request each end in
 * gotoWebviewFailed.
 */
package com.zalbera.webaischool.logic.publics.cloudzone.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.string.StringUtil;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.cloudzone.interfaces.ICurrentTimeManager;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;
import com.zalbera.webaischool.logic.publics.login.model.GetCurrentTimeRsp;
import com.zalbera.webaischool.ui.webviews.SystemWebView;

/**
 * 进入学校门户：向平台取当前时间和登录id，拼到门户地址（maischool_ssi）后面，在 SystemWebView 中打开。
 */
public class CurrentTimeManagerImpl implements ICurrentTimeManager {

	private static final String TAG = CurrentTimeManagerImpl.class.getSimpleName();

	/** 获取当前时间和登录id的接口 */
	private static final String GET_CURRENT_TIME = "/ClientApi/getCurrentTime";

	/**
	 * Bound to the main looper, so posted work runs on the UI thread no matter which thread
	 * creates this instance.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void entrySpace(final Context context, String platformIp, final IGotoWebviewListener listener) {
		AischoolHttpUtil.sendRequest(platformIp + GET_CURRENT_TIME, GetCurrentTimeRsp.class,
				new ISimpleJsonCallable<GetCurrentTimeRsp>() {

					@Override
					public void onSuccess(GetCurrentTimeRsp result) {
						// Read when the response arrives, so a portal URL saved after the request
						// was sent is still used.
						String portalUrl = SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.maischool_ssi);
						if (result == null || StringUtil.isNull(portalUrl)) {
							Logger.w(TAG, "entrySpace failed, result = " + result + " portalUrl = " + portalUrl);
							notifyFailed(listener);
							return;
						}
						// appendQueryParameter encodes each value and adds ? or & as needed. A
						// portal URL with no query becomes portalUrl?loginId=<id>&time=<time>.
						final String url = Uri.parse(portalUrl).buildUpon()
								.appendQueryParameter("loginId", result.getLoginId())
								.appendQueryParameter("time", result.getCurrentTime())
								.build().toString();
						Logger.i(TAG, "entrySpace url = " + url, false);
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								// Success is reported only after startActivity returns, on the
								// main thread.
								Intent intent = new Intent(context, SystemWebView.class);
								intent.putExtra("URL", url);
								context.startActivity(intent);
								if (listener != null) {
									listener.gotoWebviewSuccess();
								}
							}
						});
					}

					@Override
					public void onFailed(int errorCode, String errorMsg) {
						Logger.w(TAG, "entrySpace getCurrentTime failed, errorCode = " + errorCode + " errorMsg = " + errorMsg);
						notifyFailed(listener);
					}
				});
	}

	private void notifyFailed(final IGotoWebviewListener listener) {
		// With a null listener, failures are recorded only in the log.
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.gotoWebviewFailed();
			}
		});
	}
}
