/*
 * Small helpers: lowercase hex encoding of byte arrays, and thin wrappers over Android's debug and
 * verbose logging.
 */
package com.galdelia.util;

import android.util.Log;

public class Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bin2hex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The high nibble is masked after the shift because bytes are signed: 0xAB is -85, -85
            // >> 4 is -6, and -6 & 0x0f is 10, so the output is "ab".
            chars[i * 2] = HEX[(data[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[data[i] & 0x0f];
        }
        return new String(chars);
    }

    public static void logD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logV(String tag, String message) {
        Log.v(tag, message);
    }
}
