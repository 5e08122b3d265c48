/*
 * Sends a packet with code 9 carrying a mode byte, and completes on the first reply.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;

import com.yf.gattlib.client.PacketUtils;

public class RestartWatchTransaction extends FrameTransaction {

    private byte mode;

    public RestartWatchTransaction(byte type,
            boolean... flags) {
        // With no flags passed, the default single true from Transaction is kept.
        if (flags.length != 0) {
            this.flags = flags;
        }
        // Any nonzero type becomes 1, so 0 stays 0 and 5 becomes 1.
        mode = (byte) (type == 0 ? 0 : 1);
        Log.d("RestartWatch-----",mode+"");
    }

    @Override
    protected byte[] createPacket() {
        return PacketUtils.buildPacket("H2DR", 9, mode, 0);
    }

}
