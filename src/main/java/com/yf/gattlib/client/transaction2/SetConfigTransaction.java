/*
 * Writes four config bytes to the device. onStart sends a 0x03/0x02 frame and starts the middle
 * timer. onReceive waits for a 0x83 reply that echoes 0x02 in byte 2. onEvent reports success or
 * failure through the BoolCallback. Frames with another tag are ignored and leave the timer
 * running.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class SetConfigTransaction extends Transaction {
    private static final String TAG = DeviceStateTransaction.class.getSimpleName();

    private byte first;
    private byte second;
    private byte third;
    private byte fourth;

    private BoolCallback callback;

    public SetConfigTransaction(byte first, byte second, byte third, byte fourth, BoolCallback callback) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;

        this.callback = callback;
    }

    @Override
    public void onEvent(int type, int value, int extra, Object... args) {
        switch (type) {
        case 2:
            switch (value) {
            case 0:
                notifyResult(true);
                break;
            default:
                notifyResult(false);
                break;
            }
            break;
        default:
            super.onEvent(type, value, extra, args);
            break;
        }
    }


    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null || ((value[0] & 0xff) != 0x83 || (value[2] & 0xff) != 0x02)) {
            return ;
        }

        stopMiddleTimer();
        // Byte 1 of a matching reply is the status: 0 completes, and anything else sets state -1.
        if ((value[1] & 0xff) == 0x00) {
            complete();
        } else {
            setState(-1);
        }
    }


    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x03;
        value[1] = 0x02;

        // The bytes go out in the order third, first, second, fourth, not in argument order. Any
        // change to the constructor's parameters must keep this mapping.
        value[2] = third;
        value[3] = first;
        value[4] = second;
        value[5] = fourth;

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private void notifyResult(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }
}
