/*
 * Sends one packet built by PacketUtils with code 156 and completes on the first reply.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.PacketUtils;

public class QueryTransaction extends FrameTransaction {

    @Override
    protected byte[] createPacket() {
        return PacketUtils.buildPacket("H2DR", 156, 0, 4);
    }
}
