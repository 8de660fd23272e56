/*
 * Static entry points for HTTP work. sendRequest wraps the caller's callback in
 * DefaultJsonHttpCallable with the response class, packs it with the request object and url into a
 * RequestHolder, and submits an HttpTask built with HttpPoolParameter to the thread pool manager.
 * The ICustomHttpCallable overload adapts its callback onto that path, and upload hands its work
 * to HttpUploadFileServiceImpl.
 */
package com.zalbera.service.net.http;

import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.HttpPoolParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.DefaultJsonHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomHttpCallable;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.service.net.http.upload.core.HttpUploadFileServiceImpl;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;

import java.io.File;
import java.util.Map;

/**
 * Http 工具：JSON 请求与文件上传，都在线程池中执行，方法立即返回。
 */
public class HttpUtil {

    /**
     * 发送 JSON 请求
     *
     * @param reqInfo      请求对象，为 null 时不带请求体
     * @param url          请求地址
     * @param clazz        响应对象类型
     * @param httpCallable 回调
     */
    public static <T, M> void sendRequest(T reqInfo, String url, Class<M> clazz, IJsonHttpCallable<M> httpCallable) {
        RequestHolder<T> holder = new RequestHolder<T>();
        holder.setRequestInfo(reqInfo);
        holder.setUrl(url);
        holder.setHttpCallable(new DefaultJsonHttpCallable<M>(clazz, httpCallable));
        HttpTask<T> httpTask = new HttpTask<T>(HttpPoolParameter.getInstance(), holder);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(httpTask));
    }

    /**
     * 发送 JSON 请求；请求错误、状态码错误和数据错误都回调 onFailed，说明为 null，或为服务器的 resultMessage（没有时为空字段的说明）。
     *
     * @param reqInfo      请求对象，为 null 时不带请求体
     * @param url          请求地址
     * @param clazz        响应对象类型
     * @param httpCallable 回调
     */
    public static <T, M> void sendRequest(T reqInfo, String url, Class<M> clazz, final ICustomHttpCallable<M> httpCallable) {
        // The request goes through the IJsonHttpCallable overload; this anonymous class maps its
        // seven callbacks onto onSuccess, onFailed and the two request-shaping hooks.
        sendRequest(reqInfo, url, clazz, new IJsonHttpCallable<M>() {

            @Override
            public void onSuccess(M data) {
                httpCallable.onSuccess(data);
            }

            @Override
            public void onHttpRequestError(int httpExceptionCode) {
                // Request failures and HTTP status errors both reach onFailed with a null message,
                // so the code value alone tells them apart, for example a status such as 404
                // against a small ServiceExceptionCode value.
                httpCallable.onFailed(httpExceptionCode, null);
            }

            @Override
            public void onResponseCodeError(int responseCode) {
                httpCallable.onFailed(responseCode, null);
            }

            @Override
            public void addHttpHeader(Map<String, String> headerFields) {
                httpCallable.addHttpHeader(headerFields);
            }

            @Override
            public void setRequestParam(RequestParamHolder requestParam) {
                httpCallable.setRequestParam(requestParam);
            }

            // Response headers are not forwarded to the ICustomHttpCallable.
            @Override
            public void onResponseHeader(Map<String, String> headerFields) {
            }

            @Override
            public void onResponseDataError(String errorCode, String errorMessage, M data) {
                // The server's string code is parsed into the int slot: "1001" becomes
                // onFailed(1001, errorMessage), while a null or non-numeric code makes
                // Integer.parseInt throw NumberFormatException instead of reaching onFailed. The
                // data object is not passed on.
                httpCallable.onFailed(Integer.parseInt(errorCode), errorMessage);
            }
        });
    }

    /**
     * 上传文件（multipart，文件部分名为 file），服务器返回的 JSON 解析为 clazz。
     *
     * @param url            上传地址
     * @param file           文件
     * @param uploadParams   同时作为消息头和表单字段发送的参数，可为 null
     * @param clazz          响应对象类型
     * @param uploadCallable 回调
     */
    public static <M> void upload(String url, File file, Map<String, String> uploadParams, Class<M> clazz, IUploadCallable<M> uploadCallable) {
        // The constructor takes clazz before uploadParams, an order that differs from this
        // method's parameters.
        new HttpUploadFileServiceImpl<M>(url, file, clazz, uploadParams, uploadCallable).execute();
    }
}
