/*
 * Each call builds a new Cipher through cipher, so no cipher state is shared between calls or
 * threads. Encryption output is Base64 on one line, and decryption accepts standard Base64. Any
 * failure, such as malformed Base64 or a padding mismatch, is logged as a warning and becomes a
 * null return instead of an exception.
 */
package com.zalbera.service.encrypt;

import android.util.Base64;

import com.zalbera.service.log.Logger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密：DESede/ECB/PKCS5Padding，密文为不换行的标准 Base64。
 * 密钥为密钥串的 UTF-8 字节，不足 24 字节时循环补足，超过时截断。
 * 密钥为空时不加密，原样返回数据。
 */
public final class ThreeDESUtil {

    private static final String TAG = "ThreeDESUtil";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 传给界面的账户信息的传输密钥。UserManager 交出的当前用户已经解密，
     * 所以传输环节不再加密，为空串。
     */
    private static final String TRANSPORT_KEY = "";

    private ThreeDESUtil() {
    }

    public static String getTransportKey() {
        return TRANSPORT_KEY;
    }

    /**
     * 加密。
     * @return Base64 密文；data 为 null 或加密失败时为 null
     */
    public static String getEncryptString(String key, String data) {
        // Returns the argument itself, so null data comes back as null without any cipher being
        // built.
        if (data == null || key == null || key.length() == 0) {
            return data;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF_8));
            // NO_WRAP keeps the Base64 on one line; getDecodeString decodes with DEFAULT, which
            // also accepts wrapped input.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.w(TAG, "encrypt failed", e);
            return null;
        }
    }

    /**
     * 解密。
     * @return 明文；data 为 null 或不是该密钥的密文时为 null
     */
    public static String getDecodeString(String key, String data) {
        if (data == null || key == null || key.length() == 0) {
            return data;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, and doFinal throws when
            // the padding does not check out; both land in the catch and give null.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(decrypted, UTF_8);
        } catch (Exception e) {
            Logger.w(TAG, "decrypt failed", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(UTF_8);
        // The key is always 24 bytes: byte i is keyBytes[i % length], so a 10-byte key fills
        // positions 0 to 23 with its bytes 0-9, 0-9, 0-3, and a 30-byte key keeps only its first
        // 24. Length counts UTF-8 bytes, so a non-ASCII character may take several positions.
        byte[] desKey = new byte[24];
        for (int i = 0; i < desKey.length; i++) {
            desKey[i] = keyBytes[i % keyBytes.length];
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(desKey, "DESede"));
        return cipher;
    }
}
