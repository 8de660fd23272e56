/*
 * Sends one POST request described by a RequestHolder and reports the result to its IHttpCallable,
 * running as an IServiceWork in the pool chosen by its IPoolParameter. The callable first fills in
 * headers and parameters. The request object then goes out as a JSON body through the shared
 * ThreadSafeHttpClient. After that exactly one result path fires: a request error, a status error,
 * or the headers followed by the body. Charset and timeouts come from the shared HttpParameter
 * instance, and getExceptionCode turns transport exceptions into ServiceExceptionCode values.
 */
package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.ThreadSafeHttpClient;
import com.zalbera.service.net.http.core.entity.HttpParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.pool.core.IServiceWork;
import com.zalbera.service.pool.interfaces.IPoolParameter;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.service.utils.string.StringUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Http 请求任务：把请求对象以 JSON 用 POST 发出，结果交给 RequestHolder 中的回调。
 *
 * @param <T> 请求对象类型
 */
public class HttpTask<T> implements IServiceWork<T> {

    private static final String TAG = HttpTask.class.getSimpleName();

    private final IPoolParameter poolParameter;

    private final RequestHolder<T> requestHolder;

    public HttpTask(IPoolParameter poolParameter, RequestHolder<T> requestHolder) {
        this.poolParameter = poolParameter;
        this.requestHolder = requestHolder;
    }

    @Override
    public IPoolParameter getPoolParameter() {
        return poolParameter;
    }

    /**
     * 发送请求并回调：传输失败 onHttpRequestError，状态码不是 200 onResponseCodeError，
     * 否则 onResponseHeader 后 onSuccess。
     *
     * @return 发送的请求对象
     */
    @Override
    public T run() {
        // Fetched before the try so both catch blocks can report through it.
        IHttpCallable httpCallable = requestHolder.getHttpCallable();
        // One charset does two jobs: it encodes the JSON body and is the fallback when decoding
        // the response.
        HttpParameter httpParameter = SingletonFactory.getInstance(HttpParameter.class);
        String charset = httpParameter.getCharset();
        // Left unassigned here; using it after the try compiles because every catch block returns.
        int responseCode;
        // Header names are case-insensitive in HTTP, and servers may send them in any case.
        Map<String, String> responseHeader = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // Stays null unless the status is 200, and it is read only on that path.
        String responseData = null;
        try {
            String url = requestHolder.getUrl();
            if (StringUtil.isNull(url)) {
                throw new HttpException(ServiceExceptionCode.urlIsNullCode.getCodeValue(), "url is null");
            }
            // The callable fills this map, and setHeader below replaces rather than adds, so each
            // name is sent once.
            Map<String, String> headerFields = new HashMap<String, String>();
            httpCallable.addHttpHeader(headerFields);
            httpCallable.setRequestParam(new RequestParamHolder());

            HttpPost httpPost = new HttpPost(url);
            for (Map.Entry<String, String> header : headerFields.entrySet()) {
                httpPost.setHeader(header.getKey(), header.getValue());
            }
            // Without a request object the POST carries no body.
            if (requestHolder.getRequestInfo() != null) {
                String json = FastJsonUtil.toJson(requestHolder.getRequestInfo());
                Logger.d(TAG, "url = " + url + " , request = " + json, false);
                httpPost.setEntity(new StringEntity(json, ContentType.create("application/json", charset)));
            }

            // Blocks the pool thread until a response arrives or a timeout set on the shared
            // client fires; any IOException raised here goes to getExceptionCode.
            HttpResponse response = ThreadSafeHttpClient.getHttpClient().execute(httpPost);
            responseCode = response.getStatusLine().getStatusCode();
            HttpEntity httpEntity = response.getEntity();
            // On a non-200 status no headers are collected and the body is thrown away, so
            // onResponseCodeError receives only the code.
            if (responseCode != HttpStatus.SC_OK) {
                // The body is read to its end so the connection goes back to the pool.
                EntityUtils.consume(httpEntity);
            } else {
                // Because the map ignores case, a repeated header name keeps only its last value;
                // for example, of two Set-Cookie headers only the second is kept.
                for (Header header : response.getAllHeaders()) {
                    responseHeader.put(header.getName(), header.getValue());
                }
                // A 200 with no entity is reported as a request error, and the headers collected
                // above are never delivered.
                if (httpEntity == null) {
                    throw new HttpException(ServiceExceptionCode.httpObjectNullCode.getCodeValue(), "httpEntity is null");
                }
                // A charset named in the response Content-Type takes priority, and the configured
                // charset is used only when none is given; reading the whole body also frees the
                // connection.
                responseData = EntityUtils.toString(httpEntity, charset);
                Logger.d(TAG, "url = " + url + " , response = " + responseData, false);
            }
        } catch (HttpException e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
            // Both checks above end here with their own codes, urlIsNullCode or
            // httpObjectNullCode.
            httpCallable.onHttpRequestError(e.getErrorCode());
            return requestHolder.getRequestInfo();
        } catch (IOException e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
            httpCallable.onHttpRequestError(getExceptionCode(e));
            return requestHolder.getRequestInfo();
        }

        // The callbacks run outside the try, so an exception thrown by onResponseHeader or
        // onSuccess is not reported a second time as a request error.
        if (responseCode != HttpStatus.SC_OK) {
            httpCallable.onResponseCodeError(responseCode);
        } else {
            httpCallable.onResponseHeader(responseHeader);
            httpCallable.onSuccess(responseData);
        }
        // The request object is returned whatever the result, and it may be null.
        return requestHolder.getRequestInfo();
    }

    /**
     * @return 传输异常对应的 ServiceExceptionCode 值
     */
    private static int getExceptionCode(IOException e) {
        ServiceExceptionCode code;
        // The checks go from narrowest to broadest: ConnectionPoolTimeoutException is a subclass
        // of ConnectTimeoutException, so swapping the first two checks would report pool waits as
        // connect timeouts.
        if (e instanceof ConnectionPoolTimeoutException) {
            code = ServiceExceptionCode.connectionPoolTimeoutCode;
        } else if (e instanceof ConnectTimeoutException) {
            code = ServiceExceptionCode.connectTimeoutCode;
        } else if (e instanceof SocketTimeoutException) {
            code = ServiceExceptionCode.socketTimeoutCode;
        } else if (e instanceof ConnectException) {
            // A refused connection, raised as HttpHostConnectException (a ConnectException
            // subclass), ends here.
            code = ServiceExceptionCode.connectionErrorCode;
        } else if (e instanceof ClientProtocolException) {
            code = ServiceExceptionCode.clientProtocolCode;
        } else {
            // Anything else falls back to the generic I/O code, for example an unknown host or a
            // dropped stream.
            code = ServiceExceptionCode.ioExceptionCode;
        }
        return code.getCodeValue();
    }
}
