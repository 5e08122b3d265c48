/*
 * Holds the sync state kept between runs: whether an item is in progress, the last sync time, the
 * current and next W4StatusItem, and the last timezone and day bounds. The byte-array constructor
 * accepts both the 61-byte and the 76-byte layout, reading each trailing field only while enough
 * bytes remain. toByteArray always writes the 76-byte layout, little-endian.
 */
package com.yf.lib.w4.sport;

import com.yf.lib.sport.entities.W4Timezone;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class W4ParseStatus implements Serializable {

    public boolean isCurrent; //默认 false
    public long lastSyncTimeStampInSecond; //上次同步数据的时间戳
    public W4StatusItem current; //当前运动
    public W4StatusItem next; //下一次运动 :默认null
    public byte lastTimezoneIn15Minutes; //上次最后一次数据标签或分钟的时区
    public int lastWeloopDayInYyyyMdDd; //  表示上次的wldayNo
    public long lastWeLoopDayStartTimestampInSecond; //上次同步数据的前一天0点
    public long lastWeLoopDayEndTimestampInSecond; //上次同步数据的当天0点
    public byte nextItemStartTimezoneIn15minutes;

    public static final int OLD_BYTE_COUNT = 61;
    public static final int BYTE_COUNT = 76;

    public W4ParseStatus() {
    }

    public W4ParseStatus(byte[] bytes, int offsetInBytes) {
        // An array too short for even the old layout leaves every field at its default.
        if (bytes == null || bytes.length < offsetInBytes + OLD_BYTE_COUNT) {
            return;
        }
        final ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.position(offsetInBytes);
        isCurrent = buf.get() != 0x00;
        lastSyncTimeStampInSecond = buf.getLong();
        current = new W4StatusItem(buf);
        next = new W4StatusItem(buf);
        // The later fields are optional. Each check counts the bytes left in the whole array, and
        // the first missing field ends parsing, leaving it and every field after it at defaults.
        if (buf.remaining() >= 1) {
            lastTimezoneIn15Minutes = buf.get();
        } else {
            return;
        }
        if (buf.remaining() < 4) {
            return;
        } else {
            lastWeloopDayInYyyyMdDd = buf.getInt();
        }
        if (buf.remaining() < 8) {
            return;
        } else {
            // Read as unsigned 32-bit values; toByteArray writes back only the low 32 bits.
            lastWeLoopDayStartTimestampInSecond = 0xFFFFFFFFL & buf.getInt();
            lastWeLoopDayEndTimestampInSecond = 0xFFFFFFFFL & buf.getInt();
        }
        if (buf.remaining() >= 1) {
            nextItemStartTimezoneIn15minutes = buf.get();
        }
    }


    @Deprecated
    public byte[] toByteArray() {
        final byte[] bytes = new byte[BYTE_COUNT];

        final ByteBuffer buf = ByteBuffer.wrap(bytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.put(isCurrent ? (byte) 1 : (byte) 0);
        buf.putLong(lastSyncTimeStampInSecond);
        // Null items are replaced on this object before writing, so the call also sets current and
        // next.
        if (current == null) {
            current = new W4StatusItem();
        }
        buf.put(current.toByteArray());
        if (next == null) {
            next = new W4StatusItem();
        }
        buf.put(next.toByteArray());

        buf.put(lastTimezoneIn15Minutes);
        buf.putInt(lastWeloopDayInYyyyMdDd);
        buf.putInt((int) lastWeLoopDayStartTimestampInSecond);
        buf.putInt((int) lastWeLoopDayEndTimestampInSecond);
        buf.put(nextItemStartTimezoneIn15minutes);
        final byte[] result = buf.array();
        return result;
    }

    /**
     * Pairs the last sync time with the last timezone byte.
     */
    public W4Timezone getLastW4Timezone() {
        return new W4Timezone(lastSyncTimeStampInSecond, lastTimezoneIn15Minutes);
    }
}
