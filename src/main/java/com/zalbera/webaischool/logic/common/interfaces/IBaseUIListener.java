package com.zalbera.webaischool.logic.common.interfaces;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * @Title: IBaseUIListener.java
 * @Description: 底层服务和UI之间的回调
 */
public interface IBaseUIListener<M extends BaseResponse<M>> {
	/**
	 * 接口请求成功调用本接口
	 * 
	 * @param serverResultInfo
	 */
	public void onSuccess(M serverResultInfo);

	/**
	 * 接口请求失败调用本接口
	 * 
	 * @param errorCode
	 *            - 错误码
	 * @param errorMsg
	 *            - 错误信息
	 */
	public void onFailed(int errorCode, String errorMsg);

}
