/*
 * One record per stored block, kept as plain fields with one getter and one setter each, and no
 * check on any value.
 */
package com.yf.lib.sport.entities;

/**
 * One row of table_block: a stored block of sport data of one type.
 */
public class BlockEntity {
    private int id;
    private String uuid;
    private long timestampInSecond;
    private byte[] block;
    private int blockType;
    private boolean isSubmit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public byte[] getBlock() {
        return block;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getBlock.
     */
    public void setBlock(byte[] block) {
        this.block = block;
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }
}
