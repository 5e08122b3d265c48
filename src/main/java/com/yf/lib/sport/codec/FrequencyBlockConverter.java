/*
 * Converts cadence records between FrequencyEntity objects, a little-endian byte format and
 * BlockEntity containers. Each record is one 0xEB header byte, a 4-byte timestamp in seconds, a
 * 1-byte interval and then the rate bytes. writeFrequency and readFrequency hold this layout, and
 * the other methods loop over lists or wrap byte arrays around them. Records carry no length
 * field, so a reader finds the end of a record at the next header byte.
 */
package com.yf.lib.sport.codec;

import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class FrequencyBlockConverter {

    public static List<BlockEntity> toBlocks(List<FrequencyEntity> frequencies) {
        return toBlocks(frequencies, false);
    }

    public static List<BlockEntity> toBlocks(List<FrequencyEntity> frequencies, boolean isSubmit) {
        List<BlockEntity> blocks = new ArrayList<BlockEntity>();
        for (FrequencyEntity frequency: frequencies) {
            blocks.add(toBlock(frequency, isSubmit));
        }
        return blocks;
    }

    public static List<FrequencyEntity> toFrequencies(List<BlockEntity> blocks) {
        List<FrequencyEntity> frequencies = new ArrayList<FrequencyEntity>();
        for (BlockEntity block : blocks) {
            frequencies.add(toFrequency(block));
        }
        return frequencies;
    }

    public static BlockEntity toBlock(FrequencyEntity frequency, boolean isSubmit) {
        // The entity's own byte count sets the buffer size. It must cover the 6 fixed bytes plus
        // the rates, or put throws BufferOverflowException; for example, 3 rates need 9 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(frequency.getByteCountInNetBuffer());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writeFrequency(buffer, frequency);
        BlockEntity block = new BlockEntity();
        block.setBlockType(frequency.getCadenceType());
        block.setBlock(buffer.array());
        block.setTimestampInSecond(frequency.getTimestampInSecond());
        block.setIsSubmit(isSubmit);
        return block;
    }

    public static FrequencyEntity toFrequency(BlockEntity block) {
        FrequencyEntity frequency = null;
        // A block with no bytes yields an entity that holds only the cadence type.
        if (null == block.getBlock()) {
            frequency = new FrequencyEntity();
            frequency.setCadenceType(block.getBlockType());
        } else {
            // Only the first record in the block is decoded.
            ByteBuffer buffer = ByteBuffer.wrap(block.getBlock(), 0, block.getBlock().length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            frequency = readFrequency(buffer);
            frequency.setCadenceType(block.getBlockType());
        }
        return frequency;
    }

    public static List<FrequencyEntity> parseFrequencies(byte[] buffer, int offset, int count) {
        ByteBuffer bbuffer = ByteBuffer.wrap(buffer, offset, count);
        bbuffer.order(ByteOrder.LITTLE_ENDIAN);
        ArrayList<FrequencyEntity> entries = new ArrayList<FrequencyEntity>();
        // Reads records back to back from offset up to offset+count. It stops at the first record
        // whose leading byte is not 0xEB and keeps the ones already read.
        while (bbuffer.hasRemaining()) {
            try {
                FrequencyEntity entry = readFrequency(bbuffer);
                entries.add(entry);
            } catch (IllegalStateException e) {
                break;
            }
        }
        return entries;
    }

    public static byte[] toBytes(List<FrequencyEntity> entrise) {
        // A null or empty list gives a size of 0, so an empty array is returned without iterating.
        int size = countBytes(entrise);
        byte[] bytes = null;
        if (0 == size) {
            bytes = new byte[0];
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(size);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            for (FrequencyEntity entry : entrise) {
                writeFrequency(buffer, entry);
            }
            bytes = buffer.array();
        }
        return bytes;
    }

    public static int countBytes(List<FrequencyEntity> entries) {
        int size = 0;
        if (null == entries || entries.isEmpty()) {
            return size;
        }
        for (FrequencyEntity entry : entries) {
            size += entry.getByteCountInNetBuffer();
        }
        return size;
    }

    private static void writeFrequency(ByteBuffer buffer, FrequencyEntity frequency) {
        buffer.put((byte) 0xEB);
        // Only the low 32 bits of the timestamp are written. readFrequency reads them back as
        // unsigned, so values up to 2^32-1 survive the round trip.
        buffer.putInt(Long.valueOf(frequency.getTimestampInSecond()).intValue());
        // The cast keeps the low 8 bits. The reader takes this byte as signed, so intervals come
        // back unchanged only within 0..127.
        buffer.put((byte) frequency.getIntervalInSecond());
        if (null != frequency.getRates()) {
            buffer.put(frequency.getRates());
        }
    }

    private static FrequencyEntity readFrequency(ByteBuffer buffer) {
        FrequencyEntity frequency = new FrequencyEntity();
        long tv = 0;
        int interval = 0;
        byte[] rates;
        final int header = buffer.get() & 0xFF;
        // A wrong header throws IllegalStateException, which parseFrequencies uses to stop
        // reading.
        if (0xEBL != header) {
            throw new IllegalStateException("");
        }
        tv = buffer.getInt() & 0xFFFFFFFFL;
        interval = buffer.get();
        int start = buffer.position();
        // Rates run until the next record header or the end of the buffer.
        while (buffer.hasRemaining()) {
            final int c = buffer.get() & 0xFF;
            if (0xEBL == c) {
                // Stepping back one byte leaves the next header unread for the following call. A
                // rate byte equal to 0xEB therefore also ends the record.
                buffer.position(buffer.position() - 1);
                break;
            }
        }
        int size = buffer.position() - start;
        buffer.position(start);
        rates = new byte[size];
        buffer.get(rates);
        frequency.setTimestampInSecond(tv);
        frequency.setIntervalInSecond(interval);
        frequency.setRates(rates);
        return frequency;
    }
}
