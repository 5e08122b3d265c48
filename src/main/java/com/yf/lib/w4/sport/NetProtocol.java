/*
 * Converts sport records between objects and little-endian byte layouts. Most record kinds have a
 * compress and an uncompress method: compress writes a list as fixed-size records, and uncompress
 * reads records until fewer bytes than one record remain. Minute heart rates differ, using a
 * marker byte and variable length. packSportData frames the swim lap and summary encodings as
 * typed blocks with a CRC. The reflective simple-object helpers write, size and read primitive
 * instance fields in declared-field order.
 */
package com.yf.lib.w4.sport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 与服务器通信时用到的协议
 */

final public class NetProtocol {
    /**
     * Block type bytes written by packSportData, one for the swim lap block and one for the swim
     * summary block.
     */
    final public static int YFSportDataTypeSwimLap = 0x6F;  //十进制 111
    final public static int YFSportDataTypeSwimSummary = 0x70; //十进制 112

    /**
     * Shared zero-length result for empty minute heart-rate input.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * 解压缩分钟心率数据
     */
    final public static List<W4MinuteHeartRate> uncompressMinuteHeartRate(byte[] compressData, int offset, int length) {
        // Only length bytes from offset are read. Marker EB, timestamp bytes 10 00 00 00, interval
        // 3C and rates 48 49 give one record with timestamp 16, interval 60 and rates [0x48,
        // 0x49].
        ByteBuffer buffer = ByteBuffer.wrap(compressData, offset, length).order(ByteOrder.LITTLE_ENDIAN);

        List<W4MinuteHeartRate> ret = new ArrayList<>();
        // break if
        //  1.no more data
        //  2.a wrong type byte
        while (buffer.hasRemaining()) {
            W4MinuteHeartRate oneHeartRate = new W4MinuteHeartRate();
            try {
                // A first byte other than 0xEB ends decoding and keeps the records already read.
                int type = buffer.get() & 0xFF;
                if (type != 0xEB) {
                    throw new IllegalStateException("");
                }

                // [1, 2, 3, 4) timestamp
                long timeStampInSecond = 0xFFFFFFFFL & buffer.getInt();
                // The timestamp was masked to read its four bytes as unsigned, so values up to
                // 2^32-1 stay positive.
                oneHeartRate.setTimestampInSecond(timeStampInSecond);

                // [5] interval
                byte interval = buffer.get();
                oneHeartRate.setIntervalInSecond(interval);

                // [6, x) rates
                int start = buffer.position();
                // Scans forward to the next 0xEB marker or to the end; the marker is stepped back
                // over so the outer loop reads it as the next record's type.
                while (buffer.hasRemaining()) {
                    // stop in front of the next type byte
                    int subtype = buffer.get() & 0xFF;
                    if (subtype == 0xEB) {
                        ((Buffer) buffer).position(buffer.position() - 1);
                        break;
                    }
                }

                // copy rates
                int length_of_rates = buffer.position() - start;
                ((Buffer) buffer).position(start);
                // The rates are every byte between the header and that stop point, copied after
                // rewinding to their start.
                byte[] rates = new byte[length_of_rates];
                buffer.get(rates);
                oneHeartRate.setRates(rates);

                // A record cut short inside its 6-byte header raises BufferUnderflowException and
                // is dropped, since the catch ends the loop.
                ret.add(oneHeartRate);
            } catch (java.lang.IllegalStateException | BufferUnderflowException e) {
                // force to break
                break;
            }
        }
        return ret;
    }

    /**
     * 压缩分钟心率数据
     */
    final public static byte[] compressMinuteHeartRate(List<W4MinuteHeartRate> data) {
        if (data == null || data.isEmpty()) {
            return EMPTY_BYTES;
        }

        // compute total length
        int lengthInBytes = 0;
        // Each entry takes 6 header bytes plus its rates: entries with 3 and 0 rates need 6+3+6 =
        // 15 bytes.
        for (W4MinuteHeartRate hr : data) {
            lengthInBytes += 6;
            if (hr.getRates() != null) {
                lengthInBytes += hr.getRates().length;
            }
        }
        if (lengthInBytes == 0) {
            return EMPTY_BYTES;
        }

        // pack data
        ByteBuffer buffer = ByteBuffer.allocate(lengthInBytes).order(ByteOrder.LITTLE_ENDIAN);
        for (W4MinuteHeartRate hr : data) {
            buffer.put((byte) 0xEB);
            // Only the low 32 bits of the timestamp are written.
            buffer.putInt((int) hr.getTimestampInSecond());
            buffer.put(hr.getIntervalInSecond());
            if (hr.getRates() != null) {
                buffer.put(hr.getRates());
            }
        }
        // return bytes
        return buffer.array();
    }


    /**
     * 解压缩gps数据
     */
    final public static List<W4Location> uncompressLocation(byte[] compressData, int offset, int length) {
        ByteBuffer buffer = ByteBuffer.wrap(compressData, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        List<W4Location> ret = new ArrayList<>();
        // Records are taken while at least 24 bytes remain, each by the W4Location constructor
        // reading from the buffer; a shorter remainder is ignored.
        while (buffer.remaining() >= 24) {
            W4Location location = new W4Location(buffer);
            ret.add(location);
        }
        return ret;
    }

    /**
     * 压缩gps数据
     */
    final public static byte[] compressLocation(List<W4Location> location) {
        // Sized at 24 bytes per location; a null list yields a zero-length array.
        ByteBuffer buffer = ByteBuffer.allocate((location == null ? 0 : location.size()) * 24).order(ByteOrder.LITTLE_ENDIAN);
        for (W4Location l : location == null ? new ArrayList<W4Location>() : location) {
            l.compressToBuffer(buffer);
        }

        return buffer.array();
    }

    /**
     * 解压缩心率数据
     */
    final public static List<W4HeartRate> uncompressHeartRate(byte[] compressData, long timestampInSecond) {
        List<W4HeartRate> ret = new ArrayList<>();


        int offset = 0;
        // Reads 4-byte records from the start of the whole array, each with the same base
        // timestamp; a 10-byte array gives 2 records and the last 2 bytes are ignored.
        while ((offset + 4) <= compressData.length) {

            ret.add(new W4HeartRate(compressData, offset, timestampInSecond));
            offset += 4;
        }

        return ret;
    }

    /**
     * 压缩心率数据
     */
    final public static byte[] compressHeartRate(List<W4HeartRate> heartRate) {
        // Each entry writes its 4 bytes at offset i*4 of the shared array.
        byte[] ret = new byte[heartRate.size() * 4];
        for (int i = 0; i < heartRate.size(); i++) {
            heartRate.get(i).toCompressBytes(ret, i * 4);
        }
        return ret;
    }

    /**
     * 解压缩每趟游泳速度数据
     */
    public final static List<W4LapSpeed> uncompressLapSpeed(byte[] compressData, int offset, int length) {
        List<W4LapSpeed> ret = new ArrayList<>();
        ByteBuffer data = ByteBuffer.wrap(compressData, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        // 2 * Integer.SIZE / 8 = 8 bytes per lap: distance, then duration, each a little-endian
        // int.
        while (data.remaining() >= (2 * Integer.SIZE / 8)) {
            W4LapSpeed speed = new W4LapSpeed();
            speed.distanceInCm = data.getInt();
            speed.durationInSecond = data.getInt();

            ret.add(speed);
        }
        return ret;
    }

    /**
     * 压缩每趟游泳速度数据
     */
    final public static byte[] compressLapSpeed(List<W4LapSpeed> speed) {
        // Same 8-byte layout as uncompressLapSpeed; a null list yields a zero-length array.
        ByteBuffer data = ByteBuffer.allocate((speed == null ? 0 : speed.size()) * (2 * Integer.SIZE / Byte.SIZE)).order(ByteOrder.LITTLE_ENDIAN);
        for (W4LapSpeed rec : speed == null ? new ArrayList<W4LapSpeed>() : speed) {
            data.putInt(rec.distanceInCm);
            data.putInt(rec.durationInSecond);
        }
        // return bytes
        return data.array();
    }

    /**
     * 解压缩泳姿数据
     */
    final public static List<W4SwimLapInfo> uncompressSwimLapInfo(byte[] compressData, int offset, int length) {
        List<W4SwimLapInfo> ret = new ArrayList<>();
        ByteBuffer data = ByteBuffer.wrap(compressData, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        // 8 bytes per lap: pace, duration and strokes as shorts, then calorie and pose as single
        // bytes, 2+2+2+1+1.
        while (data.remaining() >= 8) {
            W4SwimLapInfo swim = new W4SwimLapInfo();
            swim.lapspeedInSecondPer100m = data.getShort();
            swim.durationInSecond = data.getShort();
            swim.strokes = data.getShort();
            swim.calorieInKCal = data.get();
            swim.poseType = data.get();
            ret.add(swim);
        }
        return ret;
    }

    /**
     * 压缩游泳描述数据
     */
    final public static byte[] compressSwimSummaryInfo(W4SwimSummaryInfo summaryInfo) {
        if (summaryInfo == null) {
            // Null input gives null, which makes packSportData leave out the summary block.
            return null;
        }

        // 19 bytes: version 1, timestamp 8, then duration, calorie, speed and lap count at 2 each,
        // then pool length and pose at 1 each, so 1 + 8 + 4*2 + 1 + 1.
        ByteBuffer data = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        data.put(summaryInfo.version);
        data.putLong(summaryInfo.timestampInSecond);
        data.putShort(summaryInfo.durationInSencond);
        data.putShort(summaryInfo.calorieInKCal);
        data.putShort(summaryInfo.speedIn100m);
        data.putShort(summaryInfo.lapCount);
        data.put(summaryInfo.poolLengthInMetre);
        data.put(summaryInfo.poseType);

        return data.array();

    }

    /**
     * 压缩泳姿数据
     */
    final public static byte[] compressSwimLapInfo(List<W4SwimLapInfo> swimLapInfos) {
        if (swimLapInfos == null) {
            return null;
        }

        // 8 bytes per lap, matching uncompressSwimLapInfo; an empty list gives a zero-length
        // array.
        ByteBuffer data = ByteBuffer.allocate(swimLapInfos.size() * 8).order(ByteOrder.LITTLE_ENDIAN);
        for (W4SwimLapInfo lapInfo : swimLapInfos) {
            data.putShort(lapInfo.lapspeedInSecondPer100m);
            data.putShort(lapInfo.durationInSecond);
            data.putShort(lapInfo.strokes);
            data.put(lapInfo.calorieInKCal);
            data.put(lapInfo.poseType);
        }

        return data.array();
    }

    /**
     * 打包游泳数据   游泳锻炼计算后的详细数据（泳姿等）
     */
    final public static byte[] packSportData(List<W4SwimLapInfo> swimLapInfos, W4SwimSummaryInfo swimSummaryInfo) {
        // Either part may be null and is then left out; an empty lap list still yields a lap block
        // with zero data bytes.
        byte[] swim_lap_info = compressSwimLapInfo(swimLapInfos);
        byte[] swim_summary_info = compressSwimSummaryInfo(swimSummaryInfo);

        List<DataBlock> dataBlocks = new ArrayList<>();
        int dataLength = 0;

        if(swim_lap_info != null) {
            DataBlock block = new DataBlock();
            block.itemType = YFSportDataTypeSwimLap;
            block.data = swim_lap_info;
            block.dataLength = block.data.length;
            // CRC-16 over the block's data only, seeded with 0xFFFF.
            block.dataCrc = SecureUtil.crc16(block.data, block.dataLength, 0xFFFF);
            // 7 header bytes per block: type 1, length 4, CRC 2. Two laps (16 bytes) plus a
            // summary (19 bytes) give 23 + 26 = 49 bytes.
            dataLength += (block.dataLength + 7);

            dataBlocks.add(block);
        }

        if(swim_summary_info != null) {
            DataBlock block = new DataBlock();
            block.itemType = YFSportDataTypeSwimSummary;
            block.data = swim_summary_info;
            block.dataLength = block.data.length;
            block.dataCrc = SecureUtil.crc16(block.data, block.dataLength, 0xFFFF);
            dataLength += (block.dataLength + 7);

            dataBlocks.add(block);
        }

        // Blocks are written lap first, then summary; with neither part the result is a
        // zero-length array.
        ByteBuffer bbuf = ByteBuffer.allocate(dataLength).order(ByteOrder.LITTLE_ENDIAN);
        for (DataBlock block : dataBlocks) {
            bbuf.put(block.itemType);
            bbuf.putInt(block.dataLength);
            bbuf.putShort(block.dataCrc);
            bbuf.put(block.data);
        }

        return bbuf.array();
    }

    /**
     * Writes each non-static primitive field declared by obj's class, in the order
     * getDeclaredFields returns, from startPos in ByteBuffer's default big-endian order. Booleans
     * take one byte, 1 or 0. Other field types and fields of superclasses are not written.
     */
    public static void writeSimpleObject(Object obj, byte buffer[], int startPos) {
        if (obj == null) {
            throw new IllegalArgumentException("obj is null");
        }
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }

        Field fields[] = obj.getClass().getDeclaredFields();
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, startPos, buffer.length - startPos);
        try {
            // A field that reflection may not access throws IllegalAccessException, which is
            // printed and stops writing the remaining fields; running past the end of buffer
            // throws out of the method.
            for (Field field : fields) {
                // 判断是否是静态变量 ，静态変数不需要处理。
                if (Modifier.STATIC == (field.getModifiers() & Modifier.STATIC)) {
                    continue;
                }
                if (int.class == field.getType()) {
                    byteBuffer.putInt(field.getInt(obj));
                } else if (short.class == field.getType()) {
                    byteBuffer.putShort(field.getShort(obj));
                } else if (byte.class == field.getType()) {
                    byteBuffer.put(field.getByte(obj));
                } else if (long.class == field.getType()) {
                    byteBuffer.putLong(field.getLong(obj));
                } else if (float.class == field.getType()) {
                    byteBuffer.putFloat(field.getFloat(obj));
                } else if (double.class == field.getType()) {
                    byteBuffer.putDouble(field.getDouble(obj));
                } else if (boolean.class == field.getType()) {
                    byte value = (byte) (field.getBoolean(obj) ? 1 : 0);
                    byteBuffer.put(value);
                } else if (char.class == field.getType()) {
                    byteBuffer.putChar(field.getChar(obj));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts bytes with the same field walk and sizes as writeSimpleObject: an int, a short and a
     * boolean give 4 + 2 + 1 = 7.
     */
    public static int getSimpleObjectByteCount(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("obj is null");
        }
        int count = 0;
        Field fields[] = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            // 判断是否是静态变量 ，静态変数不需要处理。
            if (Modifier.STATIC == (field.getModifiers() & Modifier.STATIC)) {
                continue;
            }

            if (int.class == field.getType()) {
                count += 4;
            } else if (short.class == field.getType()) {
                count += 2;
            } else if (byte.class == field.getType()) {
                count += 1;
            } else if (long.class == field.getType()) {
                count += 8;
            } else if (float.class == field.getType()) {
                count += 4;
            } else if (double.class == field.getType()) {
                count += 8;
            } else if (boolean.class == field.getType()) {
                count += 1;
            } else if (char.class == field.getType()) {
                count += 2;
            }
        }
        return count;
    }

    /**
     * Fills the same fields that writeSimpleObject writes, in the same order, from big-endian
     * bytes; a nonzero byte reads as true for a boolean.
     */
    public static void readSimpleObject(Object obj, byte buffer[], int startPos) {
        if (obj == null) {
            throw new IllegalArgumentException("obj is null");
        }
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }

        Field fields[] = obj.getClass().getDeclaredFields();
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, startPos, buffer.length - startPos);
        try {
            for (Field field : fields) {
                // 判断是否是静态变量 ，静态変数不需要处理。
                if (Modifier.STATIC == (field.getModifiers() & Modifier.STATIC)) {
                    continue;
                }
                if (int.class == field.getType()) {
                    field.setInt(obj, byteBuffer.getInt());
                } else if (short.class == field.getType()) {
                    field.setShort(obj, byteBuffer.getShort());
                } else if (byte.class == field.getType()) {
                    field.set(obj, byteBuffer.get());
                } else if (long.class == field.getType()) {
                    field.setLong(obj, byteBuffer.getLong());
                } else if (float.class == field.getType()) {
                    field.setFloat(obj, byteBuffer.getFloat());
                } else if (double.class == field.getType()) {
                    field.setDouble(obj, byteBuffer.getDouble());
                } else if (boolean.class == field.getType()) {
                    byte value = byteBuffer.get();
                    field.setBoolean(obj, value != 0);
                } else if (char.class == field.getType()) {
                    field.setChar(obj, byteBuffer.getChar());
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (BufferUnderflowException e) {
            // Running out of bytes prints the trace and leaves the fields not yet reached
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Header and payload of one block framed by packSportData.
     */
    private static class DataBlock {
        byte itemType;
        int dataLength;
        short dataCrc;
        byte[] data;
    }

}
