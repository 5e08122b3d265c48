/*
 * Sends the user id in an 03 01 frame and waits for a 20-byte 0x83 reply tagged 0x01. A valid
 * reply with status 0 completes the transaction; a bad checksum or a nonzero status calls
 * setState(-1). No callback is kept, so callers learn the outcome only through the base
 * Transaction.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

/**
 * Sends 03 01 followed by the 4-byte little-endian id.
 */
public class SetUserIdCommand extends Transaction {

    private static final String logTag = SetUserIdCommand.class.getSimpleName();
    private int id;

    public SetUserIdCommand(int id) {
        this.id = id;
    }

    @Override
    public void onReceive(byte[] value, Object... params) {
        if (value != null && value.length == 20) {
            // Untagged or wrongly sized frames are only logged; the timer keeps running.
            if ((value[0] & 0xFF) == 0x83
                    && (value[2] & 0xFF) == 0x01) {
                stopMiddleTimer();
                if (!ChecksumUtils.verifyChecksum(value)) {
                    LogUtils.logError(logTag, "invalid data");
                    setState(-1);
                } else {
                    int resp = value[1] & 0xFF;
                    if (resp != 0) {
                        LogUtils.logError(logTag, "check error");
                        setState(-1);
                    } else {
                        complete();
                    }
                }
            } else {
                LogUtils.logError(logTag, "error tag");
            }
        } else {
            LogUtils.logError(logTag, "data null or error length");
        }
    }

    @Override
    public void onStart() {
        byte[] data = new byte[20];
        data[0] = 0x03;
        data[1] = (byte) 0x01;
        // Id 0x0000ABCD is sent as CD AB 00 00, with the low byte first.
        data[2] = (byte) id;
        data[3] = (byte) (id >> 8);
        data[4] = (byte) (id >> 16);
        data[5] = (byte) (id >> 24);
        ChecksumUtils.appendChecksum(data);
        sendBytes(data);
        startMiddleTimer();
    }
}
