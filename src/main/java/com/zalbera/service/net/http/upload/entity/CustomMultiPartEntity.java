/*
 * A multipart request body that counts bytes as they are written. writeTo wraps the target stream
 * in a counter, and each write passes the data on and then reports the running total to
 * onSizeChange. The total includes boundaries and part headers as well as file content.
 */
package com.zalbera.service.net.http.upload.entity;

import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 写出时报告已写字节数的 multipart 请求体。
 *
 * @param <M> 服务器返回对象类型
 */
public class CustomMultiPartEntity<M> extends MultipartEntity {

    private final IUploadResumeCallable<M> callable;

    /**
     * @param mode     multipart 模式
     * @param callable 接收进度，可为 null
     */
    public CustomMultiPartEntity(HttpMultipartMode mode, IUploadResumeCallable<M> callable) {
        super(mode);
        this.callable = callable;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // Each writeTo call gets a new counter, so writing the entity again starts the count at 0.
        super.writeTo(new CountingOutputStream(outstream));
    }

    /**
     * Counts every byte passed on and reports the running total after each write.
     */
    private class CountingOutputStream extends FilterOutputStream {

        private long transferred = 0;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * Without this override FilterOutputStream would pass the block on one byte at a time
         * through write(int). Here it goes on in one call and is reported once; for example,
         * 4096-byte blocks of a 10000-byte body report 4096, 8192, 10000.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Bytes are counted only after the write returns, so a block whose write throws is not
            // included.
            out.write(b, off, len);
            transferred += len;
            report();
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            report();
        }

        private void report() {
            if (callable != null) {
                callable.onSizeChange(transferred);
            }
        }
    }
}
