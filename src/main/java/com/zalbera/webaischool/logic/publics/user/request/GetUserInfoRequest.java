/*
 * Fetches the current user's profile from the server and merges it into the user held by the user
 * manager. send() calls the getUserInfo endpoint through AischoolHttpUtil, using the overload that
 * takes no request object, with an anonymous callback. On success the callback hands the reply to
 * onReceiveData, which copies seven profile fields onto the current user, stores that user back
 * and then notifies the listener. On failure the server's message is shown as a toast and passed
 * on with its code. The listener may be null, in which case only the toast or the user update
 * happens.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.IGetUserInfoRequestListener;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.publics.user.response.UserInfoRsp;
import com.zalbera.webaischool.ui.window.ToastManager;

public class GetUserInfoRequest {
	
	private static final String TAG = GetUserInfoRequest.class.getSimpleName();
	
	private IGetUserInfoRequestListener getUserInfoRequestListener;
	
	
	public GetUserInfoRequest(IGetUserInfoRequestListener getUserInfoRequestListener) {
		super();
		this.getUserInfoRequestListener = getUserInfoRequestListener;
	}

	public void send() {

		ISimpleJsonCallable<UserInfoRsp> callBack = new ISimpleJsonCallable<UserInfoRsp>() {

			@Override
			public void onSuccess(UserInfoRsp result) {
				Logger.i(TAG, "getUserInfo result = " +  result.toString(), false);
				onReceiveData(result);
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				Logger.i(TAG, "getUserInfo onFailed errorMsg " +  errorMsg, false);
				// Unlike the portrait request, this toast shows the server's own message text.
				SingletonFactory.getInstance(ToastManager.class).showMessage(errorMsg);
				if(getUserInfoRequestListener != null) {
					getUserInfoRequestListener.onFailed(errorCode, errorMsg);
				}
			}
		};

		AischoolHttpUtil.callInterface("/ClientApi/getUserInfo",
				UserInfoRsp.class, callBack);
	}

	public void onReceiveData(UserInfoRsp rsp) {
		User user = UserFactory.getUserManager().getCurrentUser();
		 user.setUserName(rsp.getUserInfo().getUserName());
		 user.setClassId(rsp.getUserInfo().getClassId());
		 user.setClassName(rsp.getUserInfo().getClassName());
		 user.setSchoolId(rsp.getUserInfo().getSchoolId());
		 user.setSchoolName(rsp.getUserInfo().getSchoolName());
		 user.setPortraitUrl(rsp.getUserInfo().getPortraitUrl());
		 user.setGender(rsp.getUserInfo().getGender());
		// The merged user is stored before onSuccess fires, so the listener runs only after the
		// manager holds the new fields.
		UserFactory.getUserManager().setCurrentUser(user);
		if(getUserInfoRequestListener != null) {
			getUserInfoRequestListener.onSuccess(rsp);
		}
	}

}
