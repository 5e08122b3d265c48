/*
 * Builds the time frame in onStart, sends it and starts the middle timer. onReceive turns the
 * tagged 0x83 reply into complete() or setState(-1), and onEvent reports the outcome as a boolean
 * through ResultCallback.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.DateTimeUtils;

/**
 * Sets the device time.
 * Sends 03 0d, the 4-byte little-endian seconds counter and two time zone offset bytes.
 * A reply with byte 1 equal to 00 means success.
 */
public class SetDateTimeCommand extends Transaction {
    private ResultCallback callback;

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public SetDateTimeCommand(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(int eventId, int arg1, int arg2, Object... params) {
        switch (eventId) {
            case 2:
                switch (arg1) {
                    case 0:
                        dispatchResult(true);
                        break;
                    default:
                        dispatchResult(false);
                        break;
                }
                break;
            default:
                super.onEvent(eventId, arg1, arg2, params);
                break;
        }
    }

    @Override
    public void onReceive(byte[] data, Object... params) {
        // Only the 0x83 and 0x0D tags are checked. Any other frame is ignored silently, and the
        // timer keeps running.
        if (data != null && ((data[0] & 0xFF) == 0x83 && (data[2] & 0xFF) == 0x0D)) {
            stopMiddleTimer();
            if ((data[1] & 0xFF) == 0x00) {
                complete();
            } else {
                setState(-1);
            }
        }
    }

    @Override
    public void onStart() {
        byte[] dataBuff = new byte[20];
        dataBuff[0] = 0x03;
        dataBuff[1] = 0x0d;

        // Both offsets are cast to one byte each and sent as they come from DateTimeUtils.
        byte hourOffset = (byte) DateTimeUtils.getTimeZoneHalfHours();
        byte minOffset = (byte) DateTimeUtils.getTimeZoneQuarterHours();
        long counter = DateTimeUtils.getSecondsSince2014();
        // Only the low 32 bits of the counter are sent, low byte first: 0x01020304 becomes 04 03
        // 02 01.
        dataBuff[2] = (byte) counter;
        dataBuff[3] = (byte) (counter >> 8);
        dataBuff[4] = (byte) (counter >> 16);
        dataBuff[5] = (byte) (counter >> 24);
        dataBuff[6] = hourOffset;
        dataBuff[7] = minOffset;

        ChecksumUtils.appendChecksum(dataBuff);
        sendBytes(dataBuff);
        startMiddleTimer();
    }

    /**
     * A null callback makes the result a no-op.
     */
    private void dispatchResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
