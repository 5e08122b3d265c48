/*
 * Decodes a little-endian sport data packet into a SportDataEntity. parse first splits the bytes
 * into framed records and keeps only those whose CRC16 matches, then applyRecord passes each kept
 * record by type to a parser that fills one field of the entity. Unknown types are ignored, and a
 * later record of the same type overwrites the field an earlier one set. A bad header or length
 * makes the whole parse return null, while a bad checksum drops only that record.
 */
package com.yf.lib.sport.parse;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.codec.FrequencyBlockConverter;
import com.yf.lib.sport.codec.GpsBlockConverter;
import com.yf.lib.sport.parse.activity.ActivityParser;
import com.yf.lib.sport.parse.activity.SwimLapParser;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SwimLapEntity;
import com.yf.lib.w4.sport.SecureUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 运动数据包解析器
 */
public class SportDataParser {

    /**
     * One framed record; payload holds exactly length bytes copied from the packet.
     */
    private static class RawRecord {
        int type;
        int length;
        short checksum;
        byte[] payload;
    }

    /**
     * startIndex and size pick the packet out of body; the result is null for a null body or any
     * read failure, otherwise an entity that may have no fields set.
     */
    public static SportDataEntity parse(byte[] body, int startIndex, int size) {
        if (body == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(body, startIndex, size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        SportDataEntity entity = new SportDataEntity();

        List<RawRecord> recordList = new ArrayList<>();
        try {
            // Each record: 1 byte type, 4 byte length, 2 byte checksum, then the payload
            while (buffer.remaining() > 7) {
                // The header takes 7 bytes, so the loop needs at least 8 remaining; a trailing
                // tail of 7 or fewer bytes, even a complete zero-length record, is left unread.
                RawRecord record = new RawRecord();
                // Masking with 0xff keeps the type in 0..255 so a case such as 0xC8 (200) can
                // match; the raw signed byte would be -56.
                record.type = buffer.get() & 0xff;
                record.length = buffer.getInt();
                record.checksum = buffer.getShort();
                // A negative or oversized length is treated as truncated data, and the catch below
                // turns it into a null result for the whole packet.
                if (record.length < 0 || record.length > buffer.remaining()) {
                    throw new BufferUnderflowException();
                }
                record.payload = new byte[record.length];

                buffer.get(record.payload);
                // A mismatch drops only this record; its bytes are already consumed, so the next
                // header is still read from the right position.
                int crc16 = SecureUtil.crc16(record.payload, record.length, 0xffff);
                if (crc16 == record.checksum) {
                    recordList.add(record);
                }
            }
        } catch (Exception e) {
            Logger.logDebug("SportDataParse parse failed");
            return null;
        }

        // Fields are set only after framing of the whole packet succeeded, in the order the
        // records appeared.
        for (RawRecord record : recordList) {
            applyRecord(entity, record);
        }

        return entity;
    }

    /**
     * Each recognised type replaces one field of entity; other types and a null payload leave it
     * unchanged.
     */
    private static void applyRecord(SportDataEntity entity, RawRecord record) {
        if (record.payload == null) {
            return;
        }

        switch (record.type) {
            case 0x6E: {
                entity.setLapSpeedEntities(parseLapSpeeds(record.payload, 0, record.length));
                break;
            }
            case 0xC8: {
                entity.setGpsItemEntities(parseGpsItems(record.payload, 0, record.length));
                break;
            }
            case 0x6F: {
                entity.setSwimLapEntities(parseSwimLaps(record.payload, 0, record.length));
                break;
            }
            case 0x6B: {
                entity.setDynamicHeartRateEntities(parseDynamicHeartRates(record.payload, 0, record.length));
                break;
            }
            case 0x6D: {
                entity.setStepSeconds(parseStepSeconds(record.payload, 0, record.length));
                break;
            }
            case 0x6C: {
                entity.setStepFrequencyEntities(parseStepFrequencies(record.payload, 0, record.length));
                break;
            }
            case 0x70: {
                entity.setActivityEntity(parseActivity(record.payload, 0, record.length));
                break;
            }
        }
    }

    private static List<FrequencyEntity> parseDynamicHeartRates(
            byte[] body,
            int startIndex,
            int size) {
        // Heart-rate payloads are decoded with the same converter used for frequency blocks.
        return FrequencyBlockConverter.parseFrequencies(body, startIndex, size);
    }

    private static ActivityEntity parseActivity(byte[] body, int startIndex, int size) {
        return ActivityParser.parseActivity(body, startIndex, size);
    }

    private static List<SwimLapEntity> parseSwimLaps(byte[] body, int startIndex, int size) {
        return SwimLapParser.parseSwimLaps(body, startIndex, size);
    }

    /**
     * Cuts the payload into 24-byte blocks and wraps each in a BlockEntity for GpsBlockConverter;
     * 50 bytes give 2 items and the last 2 bytes are ignored.
     */
    private static List<GpsItemEntity> parseGpsItems(byte[] body, int startIndex, int size) {
        if (body == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(body, startIndex, size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        List<GpsItemEntity> result = new ArrayList<>(buffer.remaining() / 24);

        BlockEntity blockEntity;
        while (buffer.remaining() >= 24) {
            blockEntity = new BlockEntity();
            blockEntity.setBlock(new byte[24]);
            buffer.get(blockEntity.getBlock());
            result.add(GpsBlockConverter.toGpsItem(blockEntity));
        }
        return result;
    }

    /**
     * Each lap takes 8 bytes, distance in cm then duration in seconds, both signed ints. Fewer
     * than 8 bytes give null rather than an empty list; 20 bytes give 2 laps and 4 bytes left
     * over.
     */
    private static List<LapSpeedEntity> parseLapSpeeds(byte[] body, int startIndex, int size) {
        if (body == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(body, startIndex, size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<LapSpeedEntity> result = null;
        if (buffer != null && (buffer.remaining() / 8 > 0)) {
            int count = buffer.remaining() / 8;
            result = new ArrayList<>(count);

            LapSpeedEntity entity;
            for (int i = 0; i < count; i++) {
                entity = new LapSpeedEntity();
                entity.setDistanceInCm(buffer.getInt());
                entity.setDurationInSecond(buffer.getInt());
                result.add(entity);
            }

            if (buffer.remaining() > 0) {
                buffer.clear();
            }
        }
        return result;
    }

    /**
     * startIndex and size are not applied here; the whole array becomes the rates of one entity,
     * which matches applyRecord passing the full payload from offset 0.
     */
    private static List<FrequencyEntity> parseStepFrequencies(byte[] body, int startIndex, int size) {
        List<FrequencyEntity> result = new ArrayList<>();
        FrequencyEntity entity = new FrequencyEntity();
        entity.setRates(body);

        result.add(entity);
        return result;
    }

    private static List<Integer> parseStepSeconds(byte[] body, int startIndex, int size) {
        return parseUnsignedShorts(body, startIndex, size);
    }

    /**
     * Each 2 bytes become an int from 0 to 65535, so bytes FF FF give 65535 rather than -1; an odd
     * final byte is ignored.
     */
    private static List<Integer> parseUnsignedShorts(byte[] body, int startIndex, int size) {
        if (body == null) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(body, startIndex, size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        List<Integer> result = new ArrayList<>(buffer.remaining() / 2);
        while (buffer.remaining() >= 2) {
            result.add(buffer.getShort() & 0xffff);
        }
        return result;
    }
}
