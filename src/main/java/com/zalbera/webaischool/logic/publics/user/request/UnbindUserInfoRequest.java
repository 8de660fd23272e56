/*
 * Asks the server to unbind this device and reports only whether that worked. The reply is parsed
 * as a DefaultReseponse, but neither it nor the error code and message are passed on, because the
 * listener's onSuccess and onFailed take no arguments. A null listener is allowed.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import com.zalbera.aischool.service.entity.DefaultReseponse;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUnbindUserInfoRequestListener;

public class UnbindUserInfoRequest {
	private IUnbindUserInfoRequestListener unbindListener;

	public UnbindUserInfoRequest(IUnbindUserInfoRequestListener unbindListener) {
		this.unbindListener = unbindListener;
	}

	public void send() {
		ISimpleJsonCallable<DefaultReseponse> callBack = new ISimpleJsonCallable<DefaultReseponse>() {

			@Override
			public void onSuccess(DefaultReseponse result) {
				if (unbindListener != null) {
					unbindListener.onSuccess();
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				if (unbindListener != null) {
					unbindListener.onFailed();
				}
			}
		};

		AischoolHttpUtil.callInterface("/ClientApi/unBindDevice",
				DefaultReseponse.class, callBack);
	}
}
