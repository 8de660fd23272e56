/*
 * Adapts the raw-string IHttpCallable to a typed IJsonHttpCallable. Header, parameter,
 * request-error, status and response-header calls pass straight through. onSuccess parses the body
 * into clazz with FastJsonUtil, then has ReceiveDataFieldAnalyseUtil check the fields. This object
 * is handed to the check as its IReceiveDataCallable, so a missing field comes back through
 * onResponseDataError. The typed onSuccess is called only when both steps pass.
 */
package com.zalbera.service.net.http.expand.json;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.callable.IHttpCallable;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.service.utils.plug.ReceiveDataFieldAnalyseUtil;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 把 HttpTask 的原始结果解析成 JSON 响应对象，转给 IJsonHttpCallable。
 *
 * @param <M> 响应对象类型
 */
public class DefaultJsonHttpCallable<M> implements IHttpCallable, IReceiveDataCallable<M> {

    private static final String TAG = DefaultJsonHttpCallable.class.getSimpleName();

    /**
     * Used both as the parse target and as the type the field check walks through.
     */
    private final Class<M> clazz;

    private final IJsonHttpCallable<M> callable;

    public DefaultJsonHttpCallable(Class<M> clazz, IJsonHttpCallable<M> callable) {
        this.clazz = clazz;
        this.callable = callable;
    }

    @Override
    public void addHttpHeader(Map<String, String> headerFields) {
        callable.addHttpHeader(headerFields);
    }

    @Override
    public void setRequestParam(RequestParamHolder requestParam) {
        callable.setRequestParam(requestParam);
    }

    @Override
    public void onHttpRequestError(int httpExceptionCode) {
        callable.onHttpRequestError(httpExceptionCode);
    }

    @Override
    public void onResponseCodeError(int responseCode) {
        callable.onResponseCodeError(responseCode);
    }

    @Override
    public void onResponseHeader(Map<String, String> headerFields) {
        callable.onResponseHeader(headerFields);
    }

    /**
     * A body that is not JSON of the response class is a request error with jsonParseExceptionCode.
     * A null FieldValueNotNull field goes to onResponseDataError instead of onSuccess.
     */
    @Override
    public void onSuccess(String responseData) {
        M model;
        try {
            model = FastJsonUtil.fromJson(responseData, clazz);
        } catch (RuntimeException e) {
            Logger.w(TAG, "response is not " + clazz.getName() + " : " + responseData, e);
            callable.onHttpRequestError(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue());
            // Returning here keeps a body that failed to parse from also reaching the field check
            // and onSuccess.
            return;
        }
        // onSuccess runs only when the analyser returns true; missing fields reach the wrapped
        // callable through onResponseDataError below instead.
        if (new ReceiveDataFieldAnalyseUtil().analyseReceiveDataFields(model, clazz, this)) {
            callable.onSuccess(model);
        }
    }

    /**
     * The message is the server's resultMessage when the response carries one (a refusal leaves the
     * required fields empty), otherwise the field's description.
     */
    @Override
    public void onResponseDataError(Field field, String fieldDes, M entity) {
        Logger.w(TAG, "response field is null : " + field.getName());
        String message = fieldDes;
        // The field description is kept when the response is not a BaseResponse or has no server
        // result; a server result whose resultMessage is null passes null on.
        if (entity instanceof BaseResponse && ((BaseResponse<?>) entity).getServerResult() != null) {
            message = ((BaseResponse<?>) entity).getServerResult().getResultMessage();
        }
        // The code is the same jsonParseExceptionCode used for bodies that cannot be parsed, sent
        // as a decimal string, so only the callback that fires tells the two cases apart.
        callable.onResponseDataError(String.valueOf(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue()), message, entity);
    }
}
