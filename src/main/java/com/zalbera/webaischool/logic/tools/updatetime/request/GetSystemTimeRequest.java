/*
 * Fetches the current time from the server's /ClientApi/getCurrentTime interface and passes the
 * result on. On success it shows the time in a toast, applies it through the shared update-time
 * manager and then notifies the listener. On failure it logs the message, shows it in a toast and
 * notifies the listener. The listener may be null.
 */
package com.zalbera.webaischool.logic.tools.updatetime.request;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.tools.updatetime.UpdateTimeFactory;
import com.zalbera.webaischool.logic.tools.updatetime.interfaces.IGetSystemTimeListener;
import com.zalbera.webaischool.logic.tools.updatetime.model.GetSystemTimeRsp;
import com.zalbera.webaischool.ui.window.ToastManager;

/**
 * 获取服务器时间
 * 
 * 
 */
public class GetSystemTimeRequest {
	
	private static final String TAG = "GetSystemTimeRequest";
	
	private Context context = null;
	private IGetSystemTimeListener listener = null;
	
	public GetSystemTimeRequest(Context context,IGetSystemTimeListener listener) {
		this.listener = listener;
		this.context = context;
	}
	
	public void send() {
		// Each send issues one request; the result arrives through the callback below, not as a
		// return value.
		AischoolHttpUtil.callInterface("/ClientApi/getCurrentTime", GetSystemTimeRsp.class,
				new ISimpleJsonCallable<GetSystemTimeRsp>() {

					@Override
					public void onSuccess(GetSystemTimeRsp t) {
						String currentTime = t.getSystemTime();
						SingletonFactory.getInstance(ToastManager.class).showMessage(currentTime);
						// The clock is adjusted before the listener is told, so onUpdateSuccess
						// runs after any change to the system time.
						UpdateTimeFactory.getUpdateTimeManager().setSystemTime(currentTime);
						if (GetSystemTimeRequest.this.listener!=null) {
							GetSystemTimeRequest.this.listener.onUpdateSuccess(currentTime);
						}
					}

					@Override
					public void onFailed(int serverCode, String message) {
						Logger.w(TAG, "时间更新失败:" + message);
						SingletonFactory.getInstance(ToastManager.class).showMessage(message);
						if (GetSystemTimeRequest.this.listener!=null) {
							GetSystemTimeRequest.this.listener.onUpdateFail(message);
						}
					}
					
				});
		
	}
	
}
