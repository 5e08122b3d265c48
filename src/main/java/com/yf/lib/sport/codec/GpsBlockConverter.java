/*
 * Packs a GPS fix into a fixed 24-byte little-endian block of six signed ints and unpacks it
 * again. The timestamp comes first; coordinates are stored as degrees times 10^7, and altitude,
 * accuracy and speed as values times 10^4. toBlock and toGpsItem must keep the same field order.
 */
package com.yf.lib.sport.codec;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.GpsItemEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GpsBlockConverter {
    // Unix time of 2015-01-01 00:00:00 UTC.
    private static long BASE_TIMESTAMP = 1420070400L;

    public static List<BlockEntity> toBlocks(List<GpsItemEntity> gpsItems) {
        return toBlocks(gpsItems, false);
    }

    public static List<BlockEntity> toBlocks(List<GpsItemEntity> gpsItems, boolean isSubmit) {
        List<BlockEntity> blocks = new ArrayList<BlockEntity>();
        for (GpsItemEntity gpsItem : gpsItems) {
            blocks.add(toBlock(gpsItem, isSubmit));
        }
        return blocks;
    }

    public static BlockEntity toBlock(GpsItemEntity gpsItem, boolean isSubmit) {
        ByteBuffer buffer = ByteBuffer.allocate(24);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt((int) gpsItem.getTimestampInSecond());
        // Example: 1.5 degrees is written as 15000000. The cast truncates toward zero, so any
        // digits past the seventh decimal are dropped.
        buffer.putInt((int) (gpsItem.getLatitudeInDegree() * 10000000.0));
        buffer.putInt((int) (gpsItem.getLongitudeInDegree() * 10000000.0));
        buffer.putInt((int) (gpsItem.getAltitudeInMeter() * 10000.0));
        buffer.putInt((int) (gpsItem.getAccuracyInMeter() * 10000.0));
        buffer.putInt((int) (gpsItem.getSpeedInMeterPerSecond() * 10000.0));
        BlockEntity block = new BlockEntity();
        block.setBlock(buffer.array());
        block.setTimestampInSecond(gpsItem.getTimestampInSecond());
        // Every block made here gets this fixed type value.
        block.setBlockType(0x04);
        block.setIsSubmit(isSubmit);
        return block;
    }

    public static GpsItemEntity toGpsItem(BlockEntity block) {
        GpsItemEntity gpsItem = new GpsItemEntity();
        byte[] bytes = block.getBlock();
        // Any other length, or no bytes at all, leaves the entity with its default values.
        if (null != bytes && 24 == bytes.length) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            gpsItem.setTimestampInSecond(buffer.getInt());
            gpsItem.setLatitudeInDegree(buffer.getInt() / 10000000.0);
            gpsItem.setLongitudeInDegree(buffer.getInt() / 10000000.0);
            gpsItem.setAltitudeInMeter(buffer.getInt() / 10000.0);
            // Reading divides by the same scales, and accuracy and speed are narrowed to float.
            gpsItem.setAccuracyInMeter((float) (buffer.getInt() / 10000.0));
            gpsItem.setSpeedInMeterPerSecond((float) (buffer.getInt() / 10000.0));
        }
        return gpsItem;
    }
}
