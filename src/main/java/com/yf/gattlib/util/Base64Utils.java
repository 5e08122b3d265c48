/*
 * Wraps Android Base64 with DEFAULT flags, which add line breaks. Null or empty input encodes to
 * the literal "null", and an empty string decodes to null.
 */
package com.yf.gattlib.util;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "null";
        } else {
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
    }

    public static byte[] decode(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return Base64.decode(value, Base64.DEFAULT);
    }

}
