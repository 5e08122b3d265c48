package com.yf.lib.w4.sport;

/**
 * 安全相关的函数
 */

public class SecureUtil {
    /**
     * crc16校验
     */
    public static short crc16(byte[] data, int length, int init) {
        return crc16(data, 0, length, init);
    }

    /**
     * crc16校验
     */
    public static short crc16(byte[] data, int offset, int length, int init) {
        int crc16 = init & 0x0000FFFF;

        int end = offset + length;
        while (offset < end) {
            // swap the two bytes of the crc, then mix in the next data byte
            int x = ((crc16 & 0xFF) << 8 | (crc16 & 0xFF00) >> 8) ^ (data[offset++] & 0xFF);
            x ^= (x & 0xFF) >> 4;
            x ^= (x << 12) & 0x0000FFFF;
            crc16 = x ^ ((x & 0xFF) << 5);
        }

        return (short) (crc16 & 0x0000FFFF);
    }
}
