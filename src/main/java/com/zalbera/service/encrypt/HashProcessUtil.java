/*
 * Builds the device check string by appending the key to the device id and hashing the joined text
 * with MD5Encrypt.
 */
package com.zalbera.service.encrypt;

/**
 * 设备校验串（请求头 X-Device-Hash）。
 */
public final class HashProcessUtil {

    private HashProcessUtil() {
    }

    /**
     * @return 设备 ID 后接密钥的 MD5（32 位小写十六进制）
     */
    public static String getHashInfo(String deviceId, String key) {
        return MD5Encrypt.getEncryptedPwd(deviceId + key);
    }
}
