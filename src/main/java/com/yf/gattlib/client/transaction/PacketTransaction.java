package com.yf.gattlib.client.transaction;

/**
 * A transaction that sends one packet, and an extra one when the subclass has it; the reply (or
 * the queue's timeout) ends it.
 */
public abstract class PacketTransaction extends Transaction {

    protected abstract byte[] createPacket();

    protected byte[] createExtraPacket() {
        return null;
    }

    @Override
    public void onStart() {
        sendBytes(createPacket());
        byte[] extra = createExtraPacket();
        if (extra != null) {
            sendBytes(extra);
        }
    }
}
