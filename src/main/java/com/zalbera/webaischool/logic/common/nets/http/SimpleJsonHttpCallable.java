/*
 * Adapter that lets a plain ISimpleJsonCallable receive results after the CommonJsonHttpCallable
 * checks. onSucceed forwards to onSuccess and onFailed forwards its arguments unchanged. With a
 * null listener, both methods drop the result.
 */
package com.zalbera.webaischool.logic.common.nets.http;

import com.zalbera.aischool.service.entity.BaseResponse;

/**
 * 
 * @Description:请求回调定制实现类
 * 
 * @ClassName: SimpleJsonHttpCallable
 */
public class SimpleJsonHttpCallable<M extends BaseResponse<M>> extends
        CommonJsonHttpCallable<M> {
    private ISimpleJsonCallable<M> simpleJsonHttpCallable;
    
    /**
     * 请求回调创建
     * @param callable
     */
    public SimpleJsonHttpCallable(ISimpleJsonCallable<M> callable){
        simpleJsonHttpCallable = callable;
    }

  

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        if (simpleJsonHttpCallable != null) {
        	simpleJsonHttpCallable.onFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void onSucceed(M data) {
        if (simpleJsonHttpCallable != null) {
        	simpleJsonHttpCallable.onSuccess(data);
        }
    }

}
