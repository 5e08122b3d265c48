/*
 * Builds byte arrays for upload: a label table with its contents, a run of block records, and a
 * payload framed by a type, length and CRC header.
 */
package com.yf.lib.sport.parse.sportdata;

import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.BlockEntity;
import com.yf.lib.w4.sport.SecureUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SportDataPacker {
    /**
     * Only the low 8 bits of the type are written, and only the low 4 bytes of the id.
     */
    public static class LabelInfo {
        int labelId;
        int labelType;

        public LabelInfo(int id, int type) {
            this.labelId = id;
            this.labelType = type;
        }

        public int getLabelId() {
            return labelId;
        }

        public int getLabelType() {
            return labelType;
        }
    }

    /**
     * The content array is kept as the given reference, so later changes to it appear in the
     * packed output.
     */
    public static class PackItem {
        LabelInfo label;
        byte[] data;

        public PackItem(LabelInfo label, byte[] data) {
            this.label = label;
            this.data = data;
        }
    }

    /**
     * The output is a 2-byte count, then one 21-byte detail record per label, then all contents in
     * the same order. For example, labels of 10 and 5 bytes give 2 + 42 + 15 = 59 bytes.
     */
    public static byte[] packLabels(List<PackItem> labels) {
        // 2 bytes for the label record count, 21 bytes per label details record.
        int size = 2 + 21 * labels.size();

        List<ByteBuffer> labelDetailBuffers = new ArrayList<>();
        List<ByteBuffer> labelContentBuffers = new ArrayList<>();

        for (int i = 0; i < labels.size(); i++) {
            LabelInfo labelInfo = labels.get(i).label;
            byte[] labelDataBytes = labels.get(i).data;
            ByteBuffer labelDetailBuffer = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
            ByteBuffer labelConetentBuffer = ByteBuffer.wrap(labelDataBytes);

            // Add the label content length.
            size += labelDataBytes.length;

            // Write reference label unique id. The unique id's length is 16 bytes.
            int referenceId = labelInfo.getLabelId();
            // The id is written little-endian into the first 4 of the 16 bytes, and the rest are
            // zero. An id of 0 gives 16 zero bytes in either branch.
            if (referenceId != 0) {
                byte[] bb = new byte[16];
                for (int j = 0; j < bb.length; j++) {
                    if (j < 4) { // uniqueId is 4 bytes.
                        bb[j] = (byte) (referenceId >> (8 * j));
                    } else {
                        bb[j] = 0x00;
                    }
                }
                Logger.logInfo2("NetSportParser", "uploadLabelDetails.do bb.length=" + bb.length);
                labelDetailBuffer.put(bb);
            } else {
                labelDetailBuffer.put(new byte[16]);
            }

            labelDetailBuffer.put(((byte) (labelInfo.getLabelType() & 0xFF)));
            labelDetailBuffer.putInt(labelDataBytes.length);
            ((Buffer) labelDetailBuffer).position(0);


            // The position was rewound to 0 just before this, so the later bb.put copies all 21
            // bytes; left at 21, it would copy nothing.
            labelDetailBuffers.add(labelDetailBuffer);
            labelContentBuffers.add(labelConetentBuffer);
        }

        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // The cast keeps only the low 16 bits of the count.
        bb.putShort((short) labelDetailBuffers.size());
        for (ByteBuffer buffer : labelDetailBuffers) {
            bb.put(buffer);
        }

        for (ByteBuffer buffer : labelContentBuffers) {
            bb.put(buffer);
        }

        return bb.array();
    }

    public static byte[] packBlocks(List<BlockEntity> blocks) {
        // The buffer reserves 24 bytes per block. A shorter block leaves trailing zeros, and a
        // longer one makes put throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(blocks.size() * 24);
        for (BlockEntity block : blocks) {
            bb.put(block.getBlock());
        }

        return bb.array();
    }

    public static byte[] packPayload(int dataType, byte[] payload) {
        ByteBuffer bb = ByteBuffer.allocate(7 + payload.length);// 1 byte for dataType, 4 bytes for size, 2 bytes for crc16, x bytes for payload
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte) (dataType & 0xFF));
        bb.putInt(payload.length);
        // The CRC covers only the payload, not the type and length header. For example, a 10-byte
        // payload yields a 17-byte array.
        bb.putShort(SecureUtil.crc16(payload, payload.length, 0xFFFF));
        bb.put(payload);

        return bb.array();
    }
}
