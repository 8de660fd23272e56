package com.zalbera.webaischool.logic.common.nets.http.interfaces;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 *  网络请求结果的界面回调
 */
public interface IBaseUIListener<M extends BaseResponse<M>> {
	/**
	 * 请求成功
	 *
	 * @param respone:请求成功后的响应, 使用泛型指定每种请求的信息Bean
	 */
	public void onSuccess(M respone);

	/**
	 * 请求失败
	 *
 	 * @param errorCode:错误码
	 * @param errorMsg:错误信息
	 */
	public void onFailed(int errorCode, String errorMsg);
}
