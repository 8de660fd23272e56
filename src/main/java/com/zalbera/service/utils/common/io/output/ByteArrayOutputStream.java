/*
 * Adds nothing to java.io.ByteArrayOutputStream and only re-exposes its default constructor in
 * this package.
 */
package com.zalbera.service.utils.common.io.output;

/**
 * 内存输出流；toString() 以平台默认编码返回已写入的内容。
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {

    public ByteArrayOutputStream() {
        super();
    }
}
