/*
 * Sends a tagged 03 frame with two parameters and reads a one-byte result. onStart writes 03 tag
 * param1 param2 and starts the middle timer. onReceive accepts the matching 20-byte 0x83 reply,
 * verifies its checksum, checks status byte 1, stores byte 3 in result and calls complete().
 * onEvent then passes result to onSuccess, or calls onError.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

/**
 * Sends 03 [tag] [param1] [param2] and reads the returned value from byte 3 of the 0x83 reply.
 */
public class SyncStatusCommand extends Transaction {

    private static final String logTag = SyncStatusCommand.class.getSimpleName();
    private int expectedTag;
    private int param1;
    private int param2;

    private int result;
    private SyncCallback callback;

    public interface SyncCallback {
        void onSuccess(int value);

        void onError();
    }

    public SyncStatusCommand(final int tag, final int v1, final int v2,
                               SyncCallback cb) {
        expectedTag = tag;
        param1 = v1;
        param2 = v2;
        callback = cb;
        // result starts as param2 and is replaced by byte 3 of an accepted reply.
        result = param2;
    }

    @Override
    public void onReceive(byte[] value, Object... params) {
        if (value != null && value.length == 20) {
            // Byte 2 must echo the tag that onStart sent in byte 1; frames that do not match are
            // logged and the transaction keeps waiting.
            if ((value[0] & 0xFF) == 0x83
                    && (value[2] & 0xFF) == expectedTag) {
                stopMiddleTimer();
                if (!ChecksumUtils.verifyChecksum(value)) {
                    LogUtils.logError(logTag, "value invalid");
                    setState(-1);
                } else {
                    int resp = value[1] & 0xFF;
                    if (resp != 0) {
                        LogUtils.logError(logTag, "value check failed");
                        setState(-1);
                    } else {
                        // Masked to 0..255, so a reply byte of FF gives 255.
                        result = value[3] & 0xFF;
                        complete();
                    }
                }
            } else {
                LogUtils.logError(logTag, "error tag");
            }
        } else {
            LogUtils.logError(logTag, "value null or error length");
        }
    }

    @Override
    public void onStart() {
        byte[] dataBuff = new byte[20];
        dataBuff[0] = 0x03;
        // Each value is cast to one byte. Tag 0x05 with values 1 and 0 gives 03 05 01 00.
        dataBuff[1] = (byte) expectedTag;
        dataBuff[2] = (byte) param1;
        dataBuff[3] = (byte) param2;

        ChecksumUtils.appendChecksum(dataBuff);
        sendBytes(dataBuff);
        startMiddleTimer();
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, Object... params) {
        LogUtils.logError(logTag, "onTransactionEvent " + eventId + "; " + arg1 + "; " + arg2);
        switch (eventId) {
            case 2:
                // arg1 of 0 passes result to onSuccess; any other arg1 calls onError.
                switch (arg1) {
                    case 0:
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        break;
                    default:
                        if (callback != null) {
                            callback.onError();
                        }
                        break;
                }
                break;
            default:
                super.onEvent(eventId, arg1, arg2, params);
                break;
        }
    }
}
