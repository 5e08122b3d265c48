/*
 * Holds a run of heart-rate bytes that start at a timestamp and are spaced by a fixed interval,
 * and packs lists of them into one byte stream. Each record is a 0xEB marker, a 32-bit timestamp,
 * an interval byte and then the rate bytes, with no length field. The reader finds the end of the
 * rates by looking for the next marker. compressList sizes the buffer with
 * getListCompressByteCount and writes each record little-endian. uncompressList reads records back
 * from a slice until the data runs out or a record lacks the marker.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4MinuteHeartRate implements Serializable {
    private long timestampInSecond;
    private byte intervalInSecond;
    private byte[] rates;

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public W4MinuteHeartRate setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
        return this;
    }

    public byte getIntervalInSecond() {
        return intervalInSecond;
    }

    public W4MinuteHeartRate setIntervalInSecond(byte intervalInSecond) {
        this.intervalInSecond = intervalInSecond;
        return this;
    }

    public byte[] getRates() {
        return rates;
    }

    public W4MinuteHeartRate setRates(byte[] rates) {
        this.rates = rates;
        return this;
    }

    /**
     * One marker byte, four timestamp bytes and one interval byte make the fixed 6, so a record
     * with 10 rates takes 16.
     */
    public int getByteCountInNetBuffer() {
        if (rates == null) {
            return 6;
        } else {
            return 6 + rates.length;
        }
    }

    public void writeToNetBuffer(ByteBuffer byteBuffer) {
        byteBuffer.put((byte) 0xEB);
        // Only the low 32 bits of the timestamp are written; readFromNetBuffer reads them back as
        // unsigned.
        byteBuffer.putInt((int) timestampInSecond);
        byteBuffer.put(intervalInSecond);
        if (rates != null) {
            byteBuffer.put(rates);
        }
    }

    /**
     * Leaves the buffer on the next record's marker or at its limit. Because the end of the rates
     * is found by the next 0xEB, a rate byte equal to 0xEB (235) would be read as the start of a
     * new record.
     */
    public void readFromNetBuffer(ByteBuffer byteBuffer) {
        int code = (byteBuffer.get() & 0xFF);
        if (code != 0xEB) {
            throw new IllegalStateException("");
        }
        timestampInSecond = 0xFFFFFFFFL & byteBuffer.getInt();
        intervalInSecond = byteBuffer.get();

        // rates run until the next 0xEB marker or the end of the buffer
        int beginIndex = byteBuffer.position();
        while (byteBuffer.hasRemaining()) {
            int b = (byteBuffer.get() & 0xFF);
            if (b == 0xEB) {
                // Steps back over the marker so the next read starts on it.
                byteBuffer.position(byteBuffer.position() - 1);
                break;
            }
        }
        int endIndex = byteBuffer.position();

        byteBuffer.position(beginIndex);
        rates = new byte[endIndex - beginIndex];
        byteBuffer.get(rates);
    }

    public static List<W4MinuteHeartRate> uncompressList(byte[] bytes, int offset, int length) {
        // wrap sets position to offset and limit to offset + length, so reading stops at the end
        // of the slice.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, offset, length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        List<W4MinuteHeartRate> heartRates = new ArrayList<>();
        while (true) {
            if (!byteBuffer.hasRemaining()) {
                break;
            }
            W4MinuteHeartRate heartRate = new W4MinuteHeartRate();
            try {
                heartRate.readFromNetBuffer(byteBuffer);
                heartRates.add(heartRate);
            } catch (IllegalStateException e) {
                break;
            }
        }
        return heartRates;
    }

    public static int getListCompressByteCount(List<W4MinuteHeartRate> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            int count = 0;
            for (W4MinuteHeartRate heartRate : list) {
                count += heartRate.getByteCountInNetBuffer();
            }
            return count;
        }
    }

    /**
     * The buffer is allocated at exactly the summed size, so array() holds no unused bytes. Two
     * records with 3 and 0 rates give 9 + 6 = 15 bytes.
     */
    public static byte[] compressList(List<W4MinuteHeartRate> heartRates) {
        int byteCount = getListCompressByteCount(heartRates);
        if (byteCount == 0) {
            return new byte[0];
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            for (W4MinuteHeartRate heartRate : heartRates) {
                heartRate.writeToNetBuffer(byteBuffer);
            }
            byte[] bytes = byteBuffer.array();
            return bytes;
        }
    }

}
