/*
 * Contract for login with typed credentials. The first method takes user name, password, school
 * id, school type value and a listener. The second handles a LoginRsp for a given User.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.login.response.LoginRsp;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;

public interface IInputLoginManager {
	public void inputLoginGetCurrentTime(Context context,String userName, String password,
			String schoolId, String schoolTypeValue, ILoginListener listener);

	public void inputLoginSuccessCallback (Context context, User user , LoginRsp loginRsp, ILoginListener listener);
	
}
