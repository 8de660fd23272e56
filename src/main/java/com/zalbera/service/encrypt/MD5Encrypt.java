/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest as 32 lowercase hex
 * characters, two per byte, high nibble first.
 */
package com.zalbera.service.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要。
 */
public final class MD5Encrypt {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Encrypt() {
    }

    /**
     * @return 密码 UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String getEncryptedPwd(String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The 0x0f mask is needed because Java bytes are signed and the shift
                // sign-extends: byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0f is 10, giving 'a'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 MD5
            throw new IllegalStateException(e);
        }
    }
}
