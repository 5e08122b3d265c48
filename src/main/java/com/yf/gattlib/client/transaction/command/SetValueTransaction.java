package com.yf.gattlib.client.transaction.command;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

/**
 * Sets one watch parameter: sends 03 [type] [value1] [value2] and expects 83 [status] [type]. The
 * result arrives as the exit event (type 2): 0 when the watch accepted it, -1 when it refused.
 */
public class SetValueTransaction extends Transaction {

    private final byte type;
    private final byte value1;
    private final byte value2;

    public SetValueTransaction(byte type, byte value1, byte value2) {
        this.type = type;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public void onStart() {
        byte[] frame = new byte[20];
        frame[0] = 0x03;
        frame[1] = type;
        frame[2] = value1;
        frame[3] = value2;
        ChecksumUtils.appendChecksum(frame);
        sendBytes(frame);
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value != null && value.length > 2 && (value[0] & 0xFF) == 0x83 && value[2] == type) {
            if (value[1] == 0) {
                complete();
            } else {
                setState(-1);
            }
        }
    }
}
