/*
 * Queries a five-byte device info block and hands it to the callback. onStart sends a 20-byte 03
 * 1C frame that carries the index and five payload bytes, then starts the middle timer. onReceive
 * checks the 0x83/0x1C reply and copies its bytes 3..7 into info before calling complete(), or
 * calls setState(-1) on a bad checksum or nonzero status. onEvent then reports the outcome through
 * InfoCallback.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class DeviceInfoCommand extends Transaction {
    private static final String logTag = DeviceInfoCommand.class.getSimpleName();
    private int index;
    private byte[] payload;

    /**
     * Holds the answer from reply bytes 3..7. onSuccess receives this same array, not a copy. Its
     * bytes stay zero unless a valid reply has been stored.
     */
    private byte[] info = new byte[5];
    private InfoCallback callback;

    public interface InfoCallback {
        void onSuccess(byte[] value);

        void onError();
    }

    public DeviceInfoCommand(final int index, byte[] payload, InfoCallback cb) {
        this.index = index;
        // payload must hold at least five bytes; onStart reads bytes 0..4.
        this.payload = payload;
        callback = cb;
    }

    @Override
    public void onReceive(byte[] value, Object... params) {
        // A frame that is not 20 bytes long, or that lacks the 0x83 and 0x1C tags, is only logged.
        // The middle timer keeps running and the transaction waits for another frame.
        if (value != null && value.length == 20) {
            if ((value[0] & 0xFF) == 0x83
                    && (value[2] & 0xFF) == 0x1C) {
                stopMiddleTimer();
                if (!ChecksumUtils.verifyChecksum(value)) {
                    LogUtils.logError(logTag, "value invalid");
                    setState(-1);
                } else {
                    // Byte 1 is the device status; only 0 counts as accepted.
                    int resp = value[1] & 0xFF;
                    if (resp != 0) {
                        LogUtils.logError(logTag, "value check failed");
                        setState(-1);
                    } else {
                        info[0] = value[3];
                        info[1] = value[4];
                        info[2] = value[5];
                        info[3] = value[6];
                        info[4] = value[7];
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
        // For index 2 and payload a b c d e, the frame is 03 1C 02 a b c d e, with zeros after
        // that until appendChecksum fills its bytes.
        byte[] dataBuff = new byte[20];

        dataBuff[0] = 3;
        dataBuff[1] = 0x1C;
        dataBuff[2] = (byte) index;
        // first five bytes of the payload
        dataBuff[3] = payload[0];
        dataBuff[4] = payload[1];
        dataBuff[5] = payload[2];
        dataBuff[6] = payload[3];
        dataBuff[7] = payload[4];

        ChecksumUtils.appendChecksum(dataBuff);
        sendBytes(dataBuff);
        startMiddleTimer();
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, Object... params) {
        LogUtils.logError(logTag, "onTransactionEvent " + eventId + "; " + arg1 + "; " + arg2);
        // Event 2 is the only one handled here: arg1 of 0 passes info to onSuccess and any other
        // arg1 calls onError. All other events go to the superclass.
        switch (eventId) {
            case 2:
                switch (arg1) {
                    case 0:
                        if (callback != null) {
                            callback.onSuccess(info);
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
