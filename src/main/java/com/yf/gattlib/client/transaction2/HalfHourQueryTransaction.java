/*
 * Queries two values from the device. onStart sends a 0x03/0x18 request and starts the middle
 * timer. onReceive accepts only a 20-byte 0x83 reply that echoes 0x18 in byte 2. onEvent hands the
 * stored numOfHalfHour and flag to the listener on success. Replies that fail the length or tag
 * check are dropped with the timer still running, while checksum or status failures set state -1.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class HalfHourQueryTransaction extends Transaction {
    private static final String TAG = HalfHourQueryTransaction.class.getSimpleName();
    private int numOfHalfHour;
    private int flag;
    private HalfHourListener listener;

    public interface HalfHourListener {
        public void onSuccess(int numOfHalfHour, int flag);
        public void onError();
    }

    public HalfHourQueryTransaction(HalfHourListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null || value.length != 20) {
            LogUtils.logError(TAG, "value null or error length");
            return;
        }

        if ((value[0] & 0xff) != 0x83 || (value[2] & 0xff) != 0x18) {
            LogUtils.logError(TAG, "error tag");
            return;
        }

        // The timer stops only once the tag matches, so a bad checksum still ends the wait and
        // fails the transaction instead of timing out.
        stopMiddleTimer();
        if (!ChecksumUtils.verifyChecksum(value)) {
            LogUtils.logError(TAG, "value invalid");
            setState(-1);
            return;
        }

        if ((value[1] & 0xff) != 0x00) {
            LogUtils.logError(TAG, "value check failed");
            setState(-1);
        } else {
            // Both values are read unsigned, so a byte of 0xfe gives 254.
            numOfHalfHour = value[3] & 0xff;
            flag = value[4] & 0xff;

            complete();
        }
    }

    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x03;
        value[1] = 0x18;

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

    @Override
    public void onEvent(int type, int value, int extra, Object...args) {
        // Every event is logged at error level, including successful ones.
        LogUtils.logError(TAG, "onTransactionEvent " + type + "; " + value + "; " + extra);

        switch (type) {
        case 2:
            switch (value) {
            case 0:
                if (listener != null) {
                    listener.onSuccess(numOfHalfHour, flag);
                }
                break;
            default:
                if (listener != null) {
                    listener.onError();
                }
                break;
            }
            break;
        default:
            super.onEvent(type, value, extra, args);
            break;
        }
    }
}
