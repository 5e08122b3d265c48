/*
 * Maps FrequencyEntity rate arrays to and from BlockEntity containers without any header or
 * encoding. The block bytes are the rates themselves, and the block type is the cadence type. Only
 * the list methods and concatRates are public, and concatRates joins the rates of many entities
 * into one array.
 */
package com.yf.lib.sport.codec;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class RateBlockConverter {

    public static List<BlockEntity> toBlocks(List<FrequencyEntity> frequencies) {
        return toBlocks(frequencies, false);
    }

    private static List<BlockEntity> toBlocks(List<FrequencyEntity> frequencies, boolean isSubmit) {
        List<BlockEntity> blocks = new ArrayList<BlockEntity>();
        for (FrequencyEntity frequency : frequencies) {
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

    private static BlockEntity toBlock(FrequencyEntity frequency, boolean isSubmit) {
        BlockEntity block = new BlockEntity();
        // Null rates leave the block's bytes unset, and toFrequency reads that back as an entity
        // with only a type.
        if (null != frequency.getRates()) {
            block.setBlock(frequency.getRates());
        }
        block.setBlockType(frequency.getCadenceType());
        block.setTimestampInSecond(frequency.getTimestampInSecond());
        block.setIsSubmit(isSubmit);
        return block;
    }

    private static FrequencyEntity toFrequency(BlockEntity block) {
        if(block.getBlock() != null){
            // Logged through Logger.logInfo, so this prints only when debug logging is enabled.
            Logger.logInfo("sportlog","saveSportData stepRate:"+ ByteUtils.bytesToString(block.getBlock()));
        }
        FrequencyEntity frequency = null;
        if (null == block.getBlock()) {
            frequency = new FrequencyEntity();
            frequency.setCadenceType(block.getBlockType());
        } else {
            // The block's array is set as the rates directly, and no timestamp is set on the
            // result.
            frequency = new FrequencyEntity();
            frequency.setRates(block.getBlock());
            frequency.setCadenceType(block.getBlockType());
        }
        return frequency;
    }

    public static byte[] concatRates(List<FrequencyEntity> frequencies) {
        // Works in two passes: the first sums the non-null lengths to size the buffer exactly, and
        // the second copies the rates in list order. Example: rates of 2 bytes, null and 3 bytes
        // give a 5-byte array, and an empty list gives an empty array.
        int size = 0;
        for (int i = 0; i < frequencies.size(); i++) {
            byte[] rates = frequencies.get(i).getRates();
            if (null != rates) {
                size += rates.length;
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frequencies.size(); i++) {
            byte[] rates = frequencies.get(i).getRates();
            if (null != rates) {
                buffer.put(rates);
            }
        }
        return buffer.array();
    }
}
