/*
 * Reports an upgrade outcome to the platform by posting the request model, which is kept from
 * construction, to the addUpgradeInfo endpoint through the shared HTTP helper.
 */
package com.zalbera.webaischool.logic.publics.update.request;

import com.zalbera.aischool.service.entity.DefaultReseponse;
import com.zalbera.service.log.Logger;
import com.zalbera.webaischool.logic.common.nets.http.AischoolHttpUtil;
import com.zalbera.webaischool.logic.common.nets.http.ISimpleJsonCallable;
import com.zalbera.webaischool.logic.publics.update.request.model.AddUpgradInfoReq;

public class AddUpgradeInfoRequest {
	/**
	 * Tag日志追踪使用
	 */
	private static final String TAG = "AddUpgradeInfoRequest";
	/**
	 * 请求模型
	 */
	private AddUpgradInfoReq req = null;
	
	public AddUpgradeInfoRequest(AddUpgradInfoReq req){
		this.req = req;
	}
	
	/**
	 * Nothing is returned to the caller: success and failure each only write a debug log line
	 * under TAG, saying the upgrade notice to the platform succeeded or failed.
	 */
	public void send(){
		AischoolHttpUtil
				.callInterface(req, "/ClientApi/addUpgradeInfo",
						DefaultReseponse.class,
						new ISimpleJsonCallable<DefaultReseponse>() {
							@Override
							public void onSuccess(DefaultReseponse result) {
									Logger.d(TAG, "result: " + "升级通知平台成功", true);
							}

							@Override
							public void onFailed(int errorCode, String errorMsg) {
								Logger.d(TAG, "result: " + "升级通知平台失败", true);
							}
						});
	}
}
