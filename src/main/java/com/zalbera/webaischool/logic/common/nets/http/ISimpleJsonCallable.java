package com.zalbera.webaischool.logic.common.nets.http;

/**
 * @ClassName: ISimpleJsonCallable
 * @Description: 网络请求返回处理接口
 */
public interface ISimpleJsonCallable<M> {
	/**
	 * 返回成功调用本方法
	 * @param data - 返回过来的json的信息的实体类
	 */
	public void onSuccess(M data);
	
	/**
	 * 返回失败调用本方法
	 * @param errorCode - 错误码
	 * @param errorMsg - 错误信息
	 */
	public void onFailed(int errorCode, String errorMsg);

}
