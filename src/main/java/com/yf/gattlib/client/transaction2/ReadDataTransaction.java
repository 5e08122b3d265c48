/*
 * Exchanges five bytes with the device. onStart sends a 0x03/0x1b request carrying index and the
 * first five bytes of data. onReceive takes a 20-byte 0x83 reply that echoes 0x1b in byte 2 and
 * copies its bytes 3–7 into result. onEvent passes that same array to the listener on success; the
 * array is not copied first.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class ReadDataTransaction extends Transaction {
    private static final String TAG = ReadDataTransaction.class.getSimpleName();

    /**
     * Fixed at five bytes to match bytes 3–7 of the reply. It is overwritten in place on each
     * successful reply.
     */
    private byte[] result = new byte[5];
    private int index;
    private byte[] data;
    private ReadDataListener listener;

    public interface ReadDataListener {
        public void onSuccess(byte[] result);
        public void onError();
    }

    /**
     * data must hold at least five bytes, because onStart reads data[0] to data[4].
     */
    public ReadDataTransaction(int index, byte[] data, ReadDataListener listener) {
        this.index = index;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null || value.length != 20) {
            LogUtils.logError(TAG, "value null or error length");
            return;
        }

        if ((value[0] & 0xff) != 0x83 || (value[2] & 0xff) != 0x1b) {
            LogUtils.logError(TAG, "error tag");
            return;
        }

        // The timer stops once the tag matches, so a checksum or status failure fails the
        // transaction at once instead of waiting for a timeout.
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
            result[0] = value[3];
            result[1] = value[4];
            result[2] = value[5];
            result[3] = value[6];
            result[4] = value[7];

            complete();
        }
    }

    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x03;
        value[1] = 0x1b;
        // index is cut to its low byte, so 0x101 is sent as 0x01.
        value[2] = (byte)index;
        value[3] = data[0];
        value[4] = data[1];
        value[5] = data[2];
        value[6] = data[3];
        value[7] = data[4];

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

    @Override
    public void onEvent(int type, int value, int extra, Object...args) {
        // Logs every event at error level before dispatching it.
        LogUtils.logError(TAG, "onTransactionEvent " + type + "; " + value + "; " + extra);
        switch (type) {
        case 2:
            switch (value) {
            case 0:
                if (listener != null) {
                    listener.onSuccess(result);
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
