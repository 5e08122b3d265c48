package com.yf.lib.sport.utils;

/**
 * Byte helpers for log lines.
 */
public class ByteUtils {
    /**
     * Each byte as two hex digits, separated by spaces: {1, -1} gives "01 FF".
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
