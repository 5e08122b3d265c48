/*
 * Holds one heart-rate sample and converts it between two byte forms. One is a 15-byte record read
 * from a ByteBuffer whose byte order the caller sets. The other is a 4-byte compressed record of
 * rate, minute of day and mode. toCompressBytes and the three-argument constructor are the
 * matching pair, and compressList and uncompressList apply them at each 4-byte step of one array.
 * The compressed form keeps only whole minutes, so seconds are lost and the decoded day comes from
 * the base timestamp the caller passes in.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class W4HeartRate implements Serializable {
    public long timestampInSecond;
    public short rate;
    public byte mode;//0:自动，1：手动
    public byte timezoneIn15Minutes;
    public int weloopDayInYyyyMmDd;

    @Override
    public String toString() {
        return "{" +
               "\"timestampInSecond\":" + timestampInSecond +
               ",\"rate\":" + rate +
               ",\"mode\":" + mode +
               ",\"timezoneIn15Minutes\":" + timezoneIn15Minutes +
               ",\"weloopDayInYyyyMmDd\":" + weloopDayInYyyyMmDd +
               "}";
    }

    public W4HeartRate() {
    }

    /**
     * Consumes exactly 15 bytes: 8 for the timestamp, 1 unsigned rate (0 to 255), 1 mode, 1
     * timezone and 4 for the day, leaving the reader at the next record.
     */
    public W4HeartRate(ByteBuffer reader) {
        timestampInSecond = reader.getLong();
        rate = (short) (reader.get() & 0xFF);
        mode = (byte) (reader.get());
        timezoneIn15Minutes = reader.get();
        weloopDayInYyyyMmDd = reader.getInt();
    }

    public boolean isManual() {
        // Any nonzero mode counts as manual, not just 1.
        return mode != 0;
    }

    /**
     * Size of one compressed record: the rate byte, a little-endian 16-bit minute of day, and the
     * mode byte.
     */
    public static final int BYTE_COUNT = 4;

    /**
     * 传入byte[]，将需要的长度解析成对象
     *
     * @param bytes
     * @param offsetInBytes
     * @param firstItemTimestampInSecond 基准时间
     */
    public W4HeartRate(byte[] bytes, int offsetInBytes, long firstItemTimestampInSecond) {
        int value;
        int position = offsetInBytes;
        rate = (short) (bytes[position] & 0xFF);
        position += 1;

        value = bytes[position + 1] & 0xFF;
        value = (value << 8) | (bytes[position] & 0xFF);
        position += 2;
        // Example: bytes 0x3D 0x00 give 61 minutes, so with a base of 86400 the timestamp becomes
        // 86400 + 3660 = 90060.
        timestampInSecond = value * 60 + firstItemTimestampInSecond;

        mode = (byte) (bytes[position] & 0xFF);
    }

    @Deprecated
    public static byte[] compressList(List<W4HeartRate> list) {
        final byte[] bytes = new byte[list.size() * BYTE_COUNT];
        for (int i = 0; i < list.size(); i++) {
            final W4HeartRate item = list.get(i);
            item.toCompressBytes(bytes, i * BYTE_COUNT);
        }
        return bytes;
    }

    public byte[] toCompressBytes(byte[] bytes, int offsetInBytes) {
        int position = offsetInBytes;
        int value;

        bytes[position] = (byte) (rate & 0xFF);
        position += 1;

        // Minute of day comes from the timestamp modulo one day: 90061 leaves 3661 seconds, which
        // gives 61. The range is 0 to 1439, which fits the two bytes.
        value = (int) (timestampInSecond % 86400L / 60L);
        bytes[position] = (byte) (value & 0xFF);
        position += 1;
        bytes[position] = (byte) ((value >> 8) & 0xFF);
        position += 1;

        bytes[position] = (byte) (mode & 0xFF);

        return bytes;
    }

    @Deprecated
    public static List<W4HeartRate> uncompressList(byte[] bytes, long firstItemTimestampInSecond) {
        final List<W4HeartRate> list = new ArrayList<>();
        // Stops when fewer than 4 bytes remain, so a trailing partial record is ignored.
        for (int i = 0; i + BYTE_COUNT <= bytes.length; i = i + BYTE_COUNT) {
            final W4HeartRate item = new W4HeartRate(bytes, i, firstItemTimestampInSecond);
            list.add(item);
        }
        return list;
    }
}
