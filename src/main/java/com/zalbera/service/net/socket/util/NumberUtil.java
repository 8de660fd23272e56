/*
 * Converts an int to and from four bytes, most significant first; each method is the inverse of
 * the other.
 */
package com.zalbera.service.net.socket.util;

/**
 * int与字节数组互转，高位在前（与DataInputStream.readInt一致）.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    public static byte[] intToBytes(int value) {
        return new byte[] {
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value };
    }

    /**
     * 读取前4个字节.
     */
    public static int bytesToInt(byte[] bytes) {
        // The & 0xff stops a negative byte from sign-extending over the higher bits. For example,
        // 300 is 0x0000012C, so intToBytes gives {0, 0, 1, 0x2C}, and bytesToInt turns that back
        // into 300. An array shorter than 4 throws ArrayIndexOutOfBoundsException, and any bytes
        // after the fourth are ignored.
        return ((bytes[0] & 0xff) << 24)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8)
                | (bytes[3] & 0xff);
    }
}
