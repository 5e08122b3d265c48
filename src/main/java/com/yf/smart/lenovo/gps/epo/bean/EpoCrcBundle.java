/*
 * Pairs a short[] CRC table with a separately set entry count, and nothing here checks that the
 * count matches the array length.
 */
package com.yf.smart.lenovo.gps.epo.bean;

/**
 * EPO CRC包
 */
public class EpoCrcBundle {
    private int crcCount; //crc节点数量
    private short[] crcTable; //crc表

    public void setCrcCount(int crcCount) {
        this.crcCount = crcCount;
    }

    public int getCrcCount() {
        return crcCount;
    }

    public void setCrcTable(short[] crcTable) {
        this.crcTable = crcTable;
    }

    public short[] getCrcTable() {
        return crcTable;
    }
}
