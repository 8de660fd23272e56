/*
 * Contract for automatic login, with a step named for fetching the current time and a handler for
 * a successful LoginRsp, both reporting to an ILoginListener.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.login.response.LoginRsp;

public interface IAutoLoginManager {
	public void autoLoginGetCurrentTime(Context context,ILoginListener listener);
	
	public void autoLoginSuccessCallback (Context context, ILoginListener listener, LoginRsp loginRsp);

	
}
