/*
 * Sends only the packet a subclass builds, with no extra packet, and completes on the first reply
 * without looking at it.
 */
package com.yf.gattlib.client.transaction;

public abstract class FrameTransaction extends PacketTransaction {

    @Override
    protected final byte[] createExtraPacket() {
        return null;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        complete();
    }

}
