/*
 * Sends a portrait change to the server and reports the outcome to a listener. The constructor
 * stores the listener and the item to send. send() wraps that item in a ModifyUserPortraitReq and
 * posts it to the modifyUserPortrait endpoint through AischoolHttpUtil. The response class is
 * passed too, so the reply arrives as a ModifyUserPortraitRsp. Success goes straight to the
 * listener, while failure also shows a toast.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import android.content.Context;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.user.interfaces.IModifyUserPortraitRequestListener;
import com.zalbera.webaischool.logic.publics.user.response.ModifyUserPortraitRsp;
import com.zalbera.webaischool.ui.window.ToastManager;

public class ModifyUserPortraitRequest {
	
	private static final String TAG = ModifyUserPortraitRequest.class.getSimpleName();
	private IModifyUserPortraitRequestListener modifyUserPortraitRequestListener;
	private ModifyUserPortraitReqItem modifyUserPortraitReqItem;

	public ModifyUserPortraitRequest(Context context,
			IModifyUserPortraitRequestListener modifyUserPortraitRequestListener, ModifyUserPortraitReqItem modifyUserPortraitReqItem) {
		this.modifyUserPortraitRequestListener = modifyUserPortraitRequestListener;
		this.modifyUserPortraitReqItem = modifyUserPortraitReqItem;
	}

	public void send() {

		// A new wrapper is built on each call around the same stored item, so calling send() twice
		// posts the same item twice.
		ModifyUserPortraitReq req = new ModifyUserPortraitReq();
		req.setUserInfo(this.modifyUserPortraitReqItem);
		
		ISimpleJsonCallable<ModifyUserPortraitRsp> callBack = new ISimpleJsonCallable<ModifyUserPortraitRsp>() {

			@Override
			public void onSuccess(ModifyUserPortraitRsp result) {
				// A null listener is allowed; the parsed response is then dropped.
				if(modifyUserPortraitRequestListener != null) {
					modifyUserPortraitRequestListener.onSuccess(result);
				}
			}

			@Override
			public void onFailed(int errorCode, String errorMsg) {
				// Failures show a fixed toast and log the server message, then reach the listener
				// if one was given.
				SingletonFactory.getInstance(ToastManager.class).showMessage("\u5411\u5e73\u53f0\u5934\u50cf\u5730\ufffd?\u5931\u8d25\ufffd?");
				Logger.i(TAG, "errorMsg = " + errorMsg, false);
				if(modifyUserPortraitRequestListener != null) {
					modifyUserPortraitRequestListener.onFailed(errorCode, errorMsg);
				}
			}

		};

		AischoolHttpUtil.callInterface(
				req,
				"/ClientApi/modifyUserPortrait",
				ModifyUserPortraitRsp.class,
				callBack);
	}
}
