/*
 * Sends a file as a multipart POST through an HttpClient from ThreadSafeHttpClient. execute()
 * creates the HttpPost for the current url before starting the base worker, so the header and body
 * steps have a request to fill: each uploadParams entry becomes a header and also a UTF-8 text
 * part, followed by a "file" part. upload() runs the request with an inner response handler that
 * rejects a missing body or a non-200 status and returns the body text. cancel() and
 * handleException cooperate through the cancel and isUpload flags, so that aborting an in-flight
 * request is reported to the cancel callback instead of onFailed.
 */
package com.zalbera.service.net.http.upload.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.ThreadSafeHttpClient;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * @param <M>
 * @ClassName: HttpUploadFileServiceImpl
 */
public class HttpUploadFileServiceImpl<M> extends AbstractUploadServiceImpl<M> {
    private static final String TAG = HttpUploadFileServiceImpl.class.getSimpleName();
    protected HttpPost httpPost;
    private HttpClient httpClient = ThreadSafeHttpClient.getHttpClient();
    private HttpResponseHandler httpResponseHandler = new HttpResponseHandler();

    public HttpUploadFileServiceImpl(String url, File uploadFile, Class<M> clazz, Map<String, String> uploadParams, IUploadCallable<M> uploadCallable) {
        super(url, uploadFile, clazz, uploadParams, uploadCallable);

    }

    public void execute() {
        // Built here rather than in the constructor, so a url changed with setUrl before execute
        // is used and each execute gets a new request.
        httpPost = new HttpPost(url);
        super.execute();
    }

    @Override
    public String upload() {
        try {
            // Set before the blocking call so that cancel() aborts the request instead of firing
            // the not-started cancel callback.
            isUpload = true;
            return httpClient.execute(httpPost, httpResponseHandler);
        } catch (ClientProtocolException e) {
            throw new HttpException(ServiceExceptionCode.clientProtocolCode.getCodeValue(), e.getLocalizedMessage(), e);
        } catch (IOException e) {
            throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
        } catch (HttpException e) {
            // Rethrown unchanged so a code set by the response handler, such as the HTTP status,
            // is kept instead of being wrapped by the catches below.
            throw e;
        } catch (RuntimeException e) {
            throw new HttpException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), e);
        } catch (Exception e) {
            throw new HttpException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), e);
        }
    }

    @Override
    public void constructHttpRequestHeader() {
        if (uploadParams != null) {
            if (uploadParams != null) {
                // Iteration holds the map's lock, guarding against changes by other code that also
                // locks this map.
                synchronized (uploadParams) {
                    Iterator<String> iterator = uploadParams.keySet().iterator();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        Logger.d(TAG, "key = " + key + " , value = " + uploadParams.get(key), false);
                        // Each parameter becomes a header; for example {"token":"abc"} gives a
                        // header token: abc and, in the body step, a text part token.
                        httpPost.addHeader(key, uploadParams.get(key));
                    }
                }
            }
        }
    }

    @Override
    public void constructHttpRequestBody() {
        // Multipart in browser-compatible mode with a UTF-8 entity charset; parameter values are
        // sent as UTF-8 too. Parameter parts come first and the file part last.
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
        if (uploadParams != null) {
            Iterator<String> iterator = uploadParams.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    multipartEntity.addPart(key, new StringBody(uploadParams.get(key), Charset.forName(HTTP.UTF_8)));
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException(ServiceExceptionCode.unsupportedEncodingCode.getCodeValue(), e.getLocalizedMessage(), e);
                }
            }
        }
        // FileBody reads the file only when the entity is written during upload(), so a missing
        // file surfaces there.
        FileBody fileBody = new FileBody(uploadFile);
        // The file part always uses the fixed name "file".
        multipartEntity.addPart("file", fileBody);
        httpPost.setEntity(multipartEntity);
    }

    /**
     * @Title: abortRequest
     * @Description: abort Request
     */
    private void abortRequest() {
        // Guards against a request that was never created or is already aborted.
        if (httpPost != null && !httpPost.isAborted()) {
            httpPost.abort();
        }
    }

    @Override
    public synchronized boolean cancel() {
        boolean result;
        if (cancel) {
            result = true;
        } else {
            result = false;
            cancel = !cancel ? true : false;
            // If the request is in flight, aborting it makes httpClient.execute fail, and
            // handleException then sees cancel set and sends onCancelUploadFile(path, true).
            // Otherwise the callback fires here with false, and a worker that has not yet started
            // skips the upload.
            if (isUpload) {
                isUpload = false;
                abortRequest();
            } else {
                if (uploadCancelCallable != null) {
                    uploadCancelCallable.onCancelUploadFile(uploadFile != null ? uploadFile.getPath() : "", false);
                }
            }
            result = cancel;
        }
        return result;
    }

    /**
     * When cancelled, a failure is reported only as a cancel. Otherwise cancel() runs first, so a
     * failure before the request was sent also fires onCancelUploadFile(path, false) ahead of
     * onFailed, and any later cancel() returns true without a callback.
     */
    public void handleException(HttpException e) {
        if (cancel) {
            if (uploadCancelCallable != null) {
                uploadCancelCallable.onCancelUploadFile(uploadFile != null ? uploadFile.getPath() : "", true);
            }
        } else {
            cancel();
            super.handleException(e);
        }
    }

    private class HttpResponseHandler extends BasicResponseHandler {

        @Override
        public String handleResponse(HttpResponse response) {
            // Stays empty when no upload callable is set, because the body is then not read.
            String result = "";

            /**
             * response status code
             */
            int responseCode = response.getStatusLine().getStatusCode();
            HttpEntity httpEntity = response.getEntity();
            Header[] headers = response.getAllHeaders();
            Map<String, String> responseHeader = new HashMap<String, String>();
            for (int i = 0; i < headers.length; i++) {
                responseHeader.put(headers[i].getName(), headers[i].getValue());
                // Every response header is logged.
                Logger.d(TAG, headers[i].toString(), false);
            }
            // The entity is checked before the status, so a non-200 reply without a body reports
            // httpObjectNullCode rather than its status.
            if (httpEntity == null) {
                throw new HttpException(ServiceExceptionCode.httpObjectNullCode.getCodeValue(), "httpEntity is null");
            } else if (responseCode != HttpStatus.SC_OK) {
                // The HTTP status itself becomes the error code; for example a 404 reply is
                // reported with errorCode 404.
                throw new HttpException(responseCode, "response code is not 200.responseCode:" + responseCode);
            } else {
                if (getUploadCallable() != null) {
                    try {
                        // Reads the whole body as text using the charset declared by the entity.
                        result = EntityUtils.toString(httpEntity);
                    } catch (ParseException e) {
                        throw new HttpException(ServiceExceptionCode.jsonParseExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
                    } catch (IOException e) {
                        throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
                    }
                    Logger.i(TAG, "onSuccess = " + result, true);
                }
            }
            return result;
        }

    }

}
