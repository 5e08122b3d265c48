/*
 * Static helpers that pick type codes, bit fields and sub-ranges out of byte frames.
 */
package com.yf.gattlib.command;

public class ByteUtils {
    public static int parseType(byte[] frame) {
        if(frame == null || frame.length == 0) {
            return -1;
        }

        // A first byte of 10 marks a two-byte type: {10, 0x05} gives 0x05 | 0xA0 = 0xA5. Otherwise
        // the first byte itself is the type.
        if((frame[0] & 0xFF)==10){
            return (frame[1] & 0xFF) | 0xA0;
        } else {
            return frame[0] & 0xFF;
        }
    }

    /**
     * Returns bits startBit to endBit inclusive, shifted down: 0x2C with 2 and 4 gives 0x0B & 0x07
     * = 3.
     */
    public static int extractBits(byte b,int startBit,int endBit) {
        b = (byte)(b >> startBit);
        return (b & 0xFF) & (0xFF >> (7-(endBit-startBit)));
    }

    /**
     * If 0<=src_start<=src_end<src.length ,then the method return a part of src
     */
    public static byte[] copyRange(byte[] src, int src_start,int src_end) {
        // The end index is inclusive, so 2 to 4 copies three bytes.
        int len = src_end - src_start + 1;
        byte[] dest = new byte[len];
        for (int i = 0; i < len; i++) {
            dest[i] = src[src_start + i];
        }
        return dest;
    }

}
