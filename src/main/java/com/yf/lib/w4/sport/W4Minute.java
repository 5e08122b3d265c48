/*
 * Holds one minute of activity totals and converts it between a 30-byte record read from a
 * ByteBuffer and a packed 10-byte form. In the packed form, step takes 12 bits split over three
 * bytes, calorieInSmall and distanceInCm take 22 bits each, and the timestamp is stored as whole
 * minutes after BEGIN_SECONDS in 24 bits. Only those four fields survive packing; the array
 * constructor leaves energe, the day, timezone and offset at defaults. compressList and
 * uncompressList run the pair over every 10-byte slot.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class W4Minute implements Serializable {
    /**
     * Base subtracted before timestamps are packed as minutes, and added back when unpacking.
     */
    public static final long BEGIN_SECONDS = 1420041600L;
    public long timestampInSecond;
    public int step;
    public int energe;
    public int calorieInSmall;
    public int distanceInCm;
    public int weloopDayInYyyyMmDd;
    public byte timezoneIn15Minutes;
    public short timeOffsetIn30Minutes;

    public W4Minute() {
    }

    /**
     * Consumes 30 bytes, ending with a signed timezone byte and an unsigned offset byte (0 to
     * 255).
     */
    public W4Minute(ByteBuffer reader) {
        timestampInSecond = reader.getLong();
        step = reader.getInt();
        energe = reader.getInt();
        calorieInSmall = reader.getInt();
        distanceInCm = reader.getInt();
        weloopDayInYyyyMmDd = reader.getInt();
        this.timezoneIn15Minutes = reader.get();
        timeOffsetIn30Minutes = (short) (reader.get() & 0xFF);
    }

    public byte[] toCompressBytes(byte[] bytes, int offsetInBytes) {
        int position = offsetInBytes;
        int value;

        bytes[position] = (byte) (step & 0xFF);
        position += 1;

        value = calorieInSmall;
        bytes[position] = (byte) (value & 0xFF);
        bytes[position + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[position + 2] = (byte) ((value >> 16) & 0x3F);
        // Step bits 8 and 9 go into the top two bits of this byte. For step 1000 (0x3E8), 1000 >>
        // 2 is 0xFA, which masks to 0xC0.
        bytes[position + 2] |= (byte) ((step >> 2) & 0xC0);
        position += 3;

        value = distanceInCm;
        bytes[position] = (byte) (value & 0xFF);
        bytes[position + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[position + 2] = (byte) ((value >> 16) & 0xFF);
        // Step bits 10 and 11 go into the top two bits of the last distance byte. The decoder
        // masks those bits off the distance with 0x3F.
        bytes[position + 2] |= (byte) ((step >> 4) & 0xC0);
        position += 3;

        // The difference is cast to int before dividing, so seconds within the minute are dropped:
        // BEGIN_SECONDS + 3725 packs as 62.
        value = (int) (timestampInSecond - BEGIN_SECONDS) / 60;
        bytes[position] = (byte) (value & 0xFF);
        bytes[position + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[position + 2] = (byte) ((value >> 16) & 0xFF);

        return bytes;
    }

    /**
     * 传入byte[]，将需要的长度解析成对象
     *
     * @param bytes
     * @param offsetInBytes
     */
    public W4Minute(byte[] bytes, int offsetInBytes) {
        int value;
        int position = offsetInBytes;
        step = bytes[position] & 0xFF;
        // Reassembles step from three places. With 0xE8 in byte 0, 0xC0 in byte 3 and 0 in byte 6,
        // 0xE8 | 0x300 gives 1000.
        step |= ((bytes[position + 3] & 0xC0) << 2);
        step |= ((bytes[position + 6] & 0xC0) << 4);
        position += 1;

        value = bytes[position + 2] & 0x3F;
        value = (value << 8) | (bytes[position + 1] & 0xFF);
        value = (value << 8) | (bytes[position] & 0xFF);
        calorieInSmall = value;
        position += 3;

        value = bytes[position + 2] & 0x3F;
        value = (value << 8) | (bytes[position + 1] & 0xFF);
        value = (value << 8) | (bytes[position] & 0xFF);
        distanceInCm = value;
        position += 3;

        value = bytes[position + 2] & 0xFF;
        value = (value << 8) | (bytes[position + 1] & 0xFF);
        value = (value << 8) | (bytes[position] & 0xFF);
        // value is at most 2^24 - 1, so value * 60 still fits in an int before it is widened.
        timestampInSecond = value * 60 + BEGIN_SECONDS;
    }

    public static byte[] compressList(List<W4Minute> list) {
        final byte[] bytes = new byte[list.size() * 10];
        for (int i = 0; i < list.size(); i++) {
            final W4Minute item = list.get(i);
            item.toCompressBytes(bytes, i * 10);
        }
        return bytes;
    }

    public static List<W4Minute> uncompressList(byte[] bytes) {
        final List<W4Minute> list = new ArrayList<>();
        // A trailing run shorter than 10 bytes is ignored.
        for (int i = 0; i + 10 <= bytes.length; i = i + 10) {
            final W4Minute item = new W4Minute(bytes, i);
            list.add(item);
        }
        return list;
    }
}
