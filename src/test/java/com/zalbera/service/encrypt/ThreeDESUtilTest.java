/*
 * Checks the encryption helpers. A 3DES round trip with a short key must give single-line cipher
 * text and the same plaintext back, and MD5Encrypt must give fixed hex digests.
 */
package com.zalbera.service.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThreeDESUtilTest {

    /** The 10-character key of the login response; 3DES itself needs 24 key bytes. */
    private static final String SHORT_KEY = "<3des-key>";

    @Test
    public void shortKeyRoundTripsAsOneLineBase64() {
        // Long enough to span several 8-byte 3DES blocks, with non-ASCII characters to exercise
        // the character encoding both ways.
        String plain = "密码-0123456789-0123456789-0123456789-0123456789-0123456789";

        String cipher = ThreeDESUtil.getEncryptString(SHORT_KEY, plain);

        // Some Base64 encoders wrap long output; this asserts the result has no line break.
        assertFalse(cipher.contains("\n"));
        assertEquals(plain, ThreeDESUtil.getDecodeString(SHORT_KEY, cipher));
        // The login form refills already decoded values through the transport key.
        assertEquals(plain, ThreeDESUtil.getDecodeString(ThreeDESUtil.getTransportKey(), plain));
    }

    @Test
    public void md5KeepsLeadingZerosAndHashesUtf8() {
        // The expected digest starts with 00, so a hex conversion that drops leading zeros would
        // give 30 characters and fail.
        assertEquals("00136661f2c647a2ec1bca594dcd03ad", MD5Encrypt.getEncryptedPwd("pwd306"));
        // A fixed expected value for the UTF-8 bytes of a Chinese string.
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5Encrypt.getEncryptedPwd("密码"));
    }
}
