/*
 * Sends one 32-bit value in an 03 17 frame and reports the device's answer through TimeCallback.
 * onStart writes the frame and starts the middle timer. onReceive matches the 20-byte 0x83/0x17
 * reply, verifies its checksum and calls complete() for status 0 or setState(-1) otherwise.
 * onEvent turns event 2 into onSuccess or onError.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

/**
 * Sends 03 17 followed by a 4-byte little-endian value.
 */
public class SetTimestampCommand extends Transaction {

    private static final String logTag = SetTimestampCommand.class.getSimpleName();
    /**
     * The value sent in bytes 2..5 of the request.
     */
    private int poolLength;
    private TimeCallback callback;

    public interface TimeCallback {
        void onSuccess();

        void onError();
    }

    public SetTimestampCommand(int poolLength,
                               TimeCallback callback) {
        // Sent as-is in onStart; all 32 bits are used.
        this.poolLength = poolLength;
        this.callback = callback;
    }

    @Override
    public void onReceive(byte[] value, Object... params) {
        if (value != null && value.length == 20) {
            // A frame with the wrong length or tags is logged and ignored, so the transaction
            // keeps waiting until the middle timer runs out.
            if ((value[0] & 0xFF) == 0x83
                    && (value[2] & 0xFF) == 0x17) {
                stopMiddleTimer();
                if (!ChecksumUtils.verifyChecksum(value)) {
                    LogUtils.logError(logTag, "value invalid");
                    setState(-1);
                } else {
                    // Byte 1 is the status; any nonzero value fails the transaction.
                    int resp = value[1] & 0xFF;
                    if (resp != 0) {
                        LogUtils.logError(logTag, "value check failed");
                        setState(-1);
                    } else {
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
        int i = 0;
        dataBuff[i++] = 0x03;
        dataBuff[i++] = 0x17;

        // Little-endian: 0x12345678 goes out as 78 56 34 12, and -1 goes out as FF FF FF FF.
        dataBuff[i++] = (byte) poolLength;
        dataBuff[i++] = (byte) (poolLength >> 8);
        dataBuff[i++] = (byte) (poolLength >> 16);
        dataBuff[i++] = (byte) (poolLength >> 24);

        ChecksumUtils.appendChecksum(dataBuff);
        sendBytes(dataBuff);
        startMiddleTimer();
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, Object... params) {
        LogUtils.logError(logTag, "onTransactionEvent " + eventId + "; " + arg1 + "; " + arg2);
        switch (eventId) {
            case 2:
                // arg1 of 0 reports success; every other value reports an error.
                switch (arg1) {
                    case 0:
                        if (callback != null) {
                            callback.onSuccess();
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
