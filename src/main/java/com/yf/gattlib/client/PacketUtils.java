/*
 * Builds fixed 20-byte packets with a few header fields set, and computes a 16-bit CRC over a byte
 * range with a shift-and-xor step per byte and no lookup table.
 */
package com.yf.gattlib.client;

import com.yf.gattlib.util.ChecksumUtils;

public final class PacketUtils {

    private static int[] DAYS_IN_MONTH = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
    private static int[] DAYS_IN_MONTH_LEAP = new int[]{31,29,31,30,31,30,31,31,30,31,30,31};
    /**
     * All bytes are zero except those set here and whatever appendChecksum writes.
     */
    public static byte[] buildPacket(String userName, int pktType, int deviceId, int stepCount) {
        byte[] packet = new byte[20];
        setFirstByte(packet, pktType);
        setSecondByte(packet, deviceId);
        setSeventhByte(packet, stepCount);
        ChecksumUtils.appendChecksum(packet);
        return packet;
    }
    public static void setFirstByte(byte[] data, int first) {
        data[0] = (byte) first;
    }

    public static void setSecondByte(byte[] data, int second) {
        byte secondByte = (byte) (second&0xFF);
        data[1] = secondByte;
    }

    public static void setSeventhByte(byte[] data, int seventh) {

        // Only the low 8 bits are kept; for example, 300 is stored as 44.
        byte seventhByte = (byte) (seventh&0xFF);
        data[6] = seventhByte;
    }

    public static short computeCrc16(byte[] buf, int maxBytes, short initial) {
        return computeCrc16(buf, 0, maxBytes, initial);
    }

    /**
     * Bytes are read from offset up to offset plus maxBytes, so the caller must keep that range
     * inside buf. With maxBytes 0, the loop is skipped and initial comes back unchanged.
     */
    public static short computeCrc16(byte[] buf, int offset, int maxBytes, short initial) {
        int crc = initial & 0xFFFF;
        int max = offset + maxBytes;
        for (int i = offset; i < max; i++) {
            // byte swap
            crc = ((crc & 0xFF) << 8) | ((crc & 0xFF00) >> 8);
            crc ^= buf[i] & 0xFF;
            crc ^= (crc & 0xFF) >> 4;
            crc ^= (crc & 0xFF) << 8 << 4;
            crc &= 0xFFFF;
            crc ^= (crc & 0xFF) << 4 << 1;
        }
        // Masking and narrowing mean a CRC above 0x7FFF comes back as a negative short, so callers
        // should mask the result with 0xFFFF before comparing it.
        crc &= 0xFFFF;
        return ((short) crc);
    }
}
