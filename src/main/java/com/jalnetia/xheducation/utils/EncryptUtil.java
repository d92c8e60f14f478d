/*
 * Decodes Base64 text and reads the bytes as UTF-8; malformed input makes Base64.decode throw
 * IllegalArgumentException.
 */
package com.jalnetia.xheducation.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncryptUtil {

    public static String decryptBASE64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}
