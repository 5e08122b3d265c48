/*
 * Writes one mode byte and its value. onStart sends the 03 frame and starts the middle timer.
 * onReceive accepts only a 20-byte 0x83 reply whose byte 2 matches mode, verifies its checksum and
 * then reads status byte 1. A valid reply with status 0 calls complete(); a bad checksum or a
 * nonzero status calls setState(-1). onEvent maps the final event to ModeCallback.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

/**
 * Sends 03 [mode] [value] and expects an 0x83 reply tagged with the mode.
 */
public class SetModeCommand extends Transaction {

    private static final String logTag = SetModeCommand.class.getSimpleName();
    /**
     * Sent in byte 1 of the request and expected back in byte 2 of the reply.
     */
    private byte mode;
    private byte value;
    private ModeCallback callback;

    public interface ModeCallback {
        void onSuccess();

        void onError();
    }

    public SetModeCommand(byte mode, byte value, ModeCallback callback) {
        this.mode = mode;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void onReceive(byte[] value, Object... params) {
        if (value != null && value.length == 20) {
            // The mode byte is widened with its sign before the comparison, while the reply byte
            // is masked to 0..255.
            if ((value[0] & 0xFF) == 0x83
                    && (value[2] & 0xFF) == mode) {
                stopMiddleTimer();
                // The checksum is verified only after the tags match. A tagged frame that fails it
                // still stops the timer and fails the transaction.
                if (!ChecksumUtils.verifyChecksum(value)) {
                    LogUtils.logError(logTag, "value invalid");
                    setState(-1);
                } else {
                    int resp = value[1] & 0xFF;
                    if (resp != 0) {
                        LogUtils.logError(logTag, "value check failed");
                        setState(-1);
                    } else {
                        complete();
                    }
                }
            } else {
                // Untagged frames are only logged and leave the transaction waiting.
                LogUtils.logError(logTag, "error tag");
            }
        } else {
            LogUtils.logError(logTag, "value null or error length");
        }
    }

    @Override
    public void onStart() {
        byte[] dataBuff = new byte[20];
        // For mode 0x05 and value 0x01, the frame starts 03 05 01 and is zero-filled until
        // appendChecksum runs.
        dataBuff[0] = 0x03;
        dataBuff[1] = mode;
        dataBuff[2] = value;

        ChecksumUtils.appendChecksum(dataBuff);
        sendBytes(dataBuff);
        startMiddleTimer();
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, Object... params) {
        LogUtils.logError(logTag, "onTransactionEvent " + eventId + "; " + arg1 + "; " + arg2);
        switch (eventId) {
            // Event 2 with arg1 0 calls onSuccess; any other arg1 calls onError. Other events go
            // to the superclass.
            case 2:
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
