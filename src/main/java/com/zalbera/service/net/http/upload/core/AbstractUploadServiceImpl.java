/*
 * Runs one file upload on a pooled worker thread and reports the parsed reply through callbacks.
 * execute() hands ThreadUtil a task that, unless cancel is already set and provided clazz,
 * uploadFile and url are all non-null, calls constructHttpRequestHeader, then
 * constructHttpRequestBody, then upload, and parses the returned string into clazz with
 * FastJsonUtil before calling onSuccess. Every failure in that task reaches handleException as an
 * HttpException, and subclasses may override it. The cancel and isUpload flags are shared state
 * that subclasses set and read.
 */
package com.zalbera.service.net.http.upload.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadCancelCallable;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;
import com.zalbera.service.utils.json.FastJsonUtil;

import java.io.File;
import java.util.Map;

/**
 * @param <M>
 * @ClassName: AbstractUploadServiceImpl
 */
public abstract class AbstractUploadServiceImpl<M> implements IUploadService<M> {
    private static final String TAG = AbstractUploadServiceImpl.class.getSimpleName();
    public static String contentType = "binary/octet-stream";
    protected IUploadCancelCallable<M> uploadCancelCallable;
    /**
     * Read once at the start of the worker task; only subclasses set it.
     */
    protected boolean cancel = false;
    /**
     * Set by subclasses when the request is actually being sent, so a cancel can tell an in-flight
     * request from one not yet started.
     */
    protected boolean isUpload = false;
    protected String url;
    protected File uploadFile;
    protected Class<M> clazz;
    protected Map<String, String> uploadParams;
    protected IUploadCallable<M> uploadCallable;

    public AbstractUploadServiceImpl(String url, File uploadFile, Class<M> clazz, Map<String, String> uploadParams, IUploadCallable<M> uploadCallable) {
        this.url = url;
        this.uploadFile = uploadFile;
        this.clazz = clazz;
        this.uploadParams = uploadParams;
        this.uploadCallable = uploadCallable;
    }

    public IUploadCancelCallable<M> getUploadCancelCallable() {
        return uploadCancelCallable;
    }

    public void setUploadCancelCallable(IUploadCancelCallable<M> uploadCancelCallable) {
        this.uploadCancelCallable = uploadCancelCallable;
    }

    /**
     * Returns at once; the steps and callbacks run on a worker thread, not on the caller's thread.
     */
    public void execute() {
        ThreadUtil.execute(new IRunnableExecuteWork() {
            @Override
            public void run() {
                try {
                    // This check happens only before the request is built, so a cancel that comes
                    // later is not seen here.
                    if (!cancel) {
                        if (clazz == null || uploadFile == null || url == null) {
                            Logger.w(TAG, "execute clazz = " + clazz + ", uploadFile = " + uploadFile + ", url = " + url);
                            // Thrown as HttpException so the first catch passes it unchanged to
                            // handleException with httpObjectNullCode.
                            throw new HttpException(ServiceExceptionCode.httpObjectNullCode.getCodeValue(), " upload clazz = " + clazz + ", uploadFile = " + uploadFile + ", url = " + url);
                        } else {
                            // The header and body steps fill the request that upload() then sends,
                            // so they must run before it.
                            constructHttpRequestHeader();
                            constructHttpRequestBody();
                            String result = upload();
                            M model = FastJsonUtil.fromJson(result, clazz);
                            if (uploadCallable != null) {
                                uploadCallable.onSuccess(model, uploadFile.getPath());
                            }
                        }
                    }
                } catch (HttpException excption) {
                    handleException(excption);
                } catch (Exception exception) {
                    // Any other exception, such as a runtime error from an abstract step or from
                    // parsing, is wrapped with defaultExceptionCode so callbacks only ever receive
                    // HttpException.
                    handleException(new HttpException(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), exception));
                }
            }
        });
    }

    public IUploadCallable<M> getUploadCallable() {

        return uploadCallable;
    }

    public void setUploadCallable(IUploadCallable<M> uploadCallable) {

        this.uploadCallable = uploadCallable;
    }

    public String getUrl() {

        return url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public Map<String, String> getUploadParams() {

        return uploadParams;
    }

    public void setUploadParams(Map<String, String> uploadParams) {

        this.uploadParams = uploadParams;
    }

    /**
     * @param e
     * @Title: handleException
     * @Description: 处理异常 子类可以复写这个方法
     */
    public void handleException(HttpException e) {
        if (uploadCallable != null) {
            // An empty path is reported when uploadFile is null, as in the null-argument failure
            // above.
            uploadCallable.onFailed(e.getErrorCode(), e.getLocalizedMessage(), uploadFile != null ? uploadFile.getPath() : "");
        }
    }

    /**
     * @return the cancel
     */
    public boolean isCancel() {

        return cancel;
    }

    /**
     * @return the isUpload
     */
    public boolean isUpload() {

        return isUpload;
    }

    /**
     * Package-private abstract steps, so only subclasses in this package can implement them.
     */
    abstract void constructHttpRequestBody();

    abstract String upload();

    abstract void constructHttpRequestHeader();

}
