/*
 * Builds fixed eight-byte packets: four header bytes followed by the first four payload bytes.
 */
package com.yf.gattlib.server.handler.impl;

public class PacketUtils
{
    public static byte[] buildPacket(byte cmd, byte id, byte total, byte sn, byte[] payload)
    {
        byte[] data = new byte[8];

        data[0] = cmd;
        data[1] = id;
        data[2] = total;
        data[3] = sn;

        // A payload shorter than four bytes makes arraycopy throw, and any bytes beyond four are
        // dropped.
        System.arraycopy(payload, 0, data, 4, 4);

        return data;
    }
}
