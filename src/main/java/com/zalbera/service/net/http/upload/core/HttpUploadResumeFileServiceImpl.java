/*
 * Resumes an upload by sending only the part of the file after a given byte offset. It reuses the
 * parent's headers, request, sending and cancel handling and replaces only the body step. That
 * step builds a CustomMultiPartEntity from the upload callable cast to IUploadResumeCallable, so a
 * callable that does not implement it fails with ClassCastException, which the base worker reports
 * with defaultExceptionCode. The file part is a stream over the file positioned at the offset.
 */
package com.zalbera.service.net.http.upload.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.upload.entity.CustomMultiPartEntity;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;
import com.zalbera.service.utils.common.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;

/**
 * @param <M>
 * @ClassName: HttpUploadResumeFileServiceImpl
 */
public class HttpUploadResumeFileServiceImpl<M> extends HttpUploadFileServiceImpl<M> {

    private static final String TAG = HttpUploadResumeFileServiceImpl.class.getSimpleName();

    /**
     * For example, offset 1024 on a 4096-byte file starts the stream at byte 1024, leaving 3072
     * bytes to send.
     */
    private long offset;

    /**
     * @param offset number of bytes of the file to skip before uploading
     */
    public HttpUploadResumeFileServiceImpl(String url, File uploadFile, Class<M> clazz, Map<String, String> uploadParams, IUploadCallable<M> uploadCallable, long offset) {
        super(url, uploadFile, clazz, uploadParams, uploadCallable);
        this.offset = offset;
    }

    @Override
    public void constructHttpRequestBody() {
        CustomMultiPartEntity<M> multipartEntity = new CustomMultiPartEntity<M>(HttpMultipartMode.BROWSER_COMPATIBLE, (IUploadResumeCallable<M>) super.getUploadCallable());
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
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(uploadFile);
            // Moves the stream start so the bytes before offset are not sent.
            fis.skip(offset);

            // The stream stays open here because the entity reads it when the request is written;
            // the part is named after the file.
            InputStreamBody inputStreamBody = new InputStreamBody(fis, uploadFile.getName());
            multipartEntity.addPart("file", inputStreamBody);
            httpPost.setEntity(multipartEntity);
        } catch (FileNotFoundException e) {
            // The stream was never opened, so there is nothing to close.
            Logger.w(TAG, e.getLocalizedMessage(), e);
            throw new HttpException(ServiceExceptionCode.fileUploadFailedCode.getCodeValue(), e.getLocalizedMessage(), e);
        } catch (IOException e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
            // The stream is closed only on this path; on success it is left open for the entity.
            IOUtils.closeQuietly(fis);
            throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
        }
    }

}
