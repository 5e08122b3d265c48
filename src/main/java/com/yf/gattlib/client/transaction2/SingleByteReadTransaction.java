/*
 * Reads one unsigned byte from the device. onStart sends a 0x26 request with a checksum and starts
 * the middle timer. onReceive accepts only frames starting with 0xa6. onEvent passes the stored
 * count to the listener or calls onError.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class SingleByteReadTransaction extends Transaction {
    private int count;
    private SingleByteListener listener;

    public interface SingleByteListener {
        public void onSuccess(int count);

        public void onError();
    }

    public SingleByteReadTransaction(SingleByteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int type, int value, int extra, Object... args) {
        switch (type) {
        case 2:
            switch (value) {
            case 0:
                if (listener != null) {
                    listener.onSuccess(count);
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

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null) {
            return;
        }

        // Frames with another first byte are ignored, and the middle timer keeps running.
        int frameType = value[0] & 0xff;
        if (frameType == 0xa6) {
            stopMiddleTimer();
            int status = value[1] & 0xff;
            if (status == 0x00) {
                // Status 0 stores byte 2 unsigned, so 0x80 gives 128. Any other status sets state
                // -1, and count keeps its previous value, which is 0 at first.
                this.count =value[2] & 0xff;

                complete();
            } else {
                setState(-1);
            }
        }
    }

    @Override
    public void onStart() {
        byte[] value = new byte[20];
        value[0] = 0x26;

        ChecksumUtils.appendChecksum(value);
        sendBytes(value);

        startMiddleTimer();
    }

}
