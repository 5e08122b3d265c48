/*
 * Sends a 0x18 command carrying a type, the payload length and a CRC-16 of the payload, then reads
 * back a one-byte state mapped onto ResultCode. onReceive stops the middle timer for any frame.
 * onEvent gives the listener the stored ResultCode on success, or FAIL otherwise. Only the
 * payload's length and CRC are written into the frame; the payload bytes themselves are not sent
 * by this class.
 */
package com.yf.gattlib.client.transaction2;

import android.util.Log;

import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public class ReadStateTransaction extends Transaction {
    private final String TAG = this.getClass().getSimpleName();

    private int type = 0;
    private byte[] payload;
    private ResultCode result;

    public enum ResultCode {
        /**
         * The codes match byte 2 of a successful reply; onReceive finds the matching constant by
         * scanning values().
         */
        FAIL(0x0),
        SUCCESS(0x01),
        BUSY(0x02),
        POWER_TOO_LOW(0x03);

        private int code;

        private ResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface ResultListener {
        public void onResult(ResultCode state);
    }

    private ResultListener listener;

    public ReadStateTransaction(int type, byte[] payload, ResultListener listener) {
        this.type = type;
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    public void onEvent(int type, int value, int extra, Object... args) {
        switch (type) {
        case 2:
            switch (value) {
            case 0:
                if (listener != null) {
                    listener.onResult(result);
                }
                break;
            default:
                if (listener != null) {
                    listener.onResult(ResultCode.FAIL);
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
        // The timer is stopped before validation, so even a frame with the wrong first byte or
        // length ends the wait and fails the transaction.
        stopMiddleTimer();
        if (!isValidFrame(value)) {
            setState(-1);
            return ;
        }

        Log.i(TAG, "onGetValue value[1]:" + value[1]);

        // Only status 0 succeeds. Any other byte sets result to FAIL and sets state -1.
        switch (value[1]) {
        case 0: // sucess
            int state = value[2] & 0xff;
            Log.i(TAG, "onGetValue state:" + state);

            ResultCode[] states = ResultCode.values();
            // If the state matches no code, result keeps its earlier value, which is null until
            // some reply has matched, and complete() still runs.
            for (ResultCode s : states) {
                if (s.getCode() == state) {
                    result = s;
                    break;
                }
            }

            complete();
            break;
        default:
            result = ResultCode.FAIL;
            setState(-1);
            break;
        }
    }

    private boolean isValidFrame(byte[] value) {
        if (value == null || value.length != 20) {
            return false;
        }

        return (value[0] & 0xff) == 0x98;
    }

    @Override
    public void onStart() {
        byte[] value = new byte[20];
        value[0] = 0x18;
        value[1] = (byte)type;

        // A null payload sends length 0 and leaves bytes 6–7 zero. Otherwise the length goes
        // little-endian in bytes 2–5, so 300 is sent as 2C 01 00 00.
        int payloadLength = payload != null ? payload.length : 0;
        value[2] = (byte)payloadLength;
        value[3] = (byte)(payloadLength >> 8);
        value[4] = (byte)(payloadLength >> 16);
        value[5] = (byte)(payloadLength >> 24);

        if (payload != null) {
            // The CRC starts from 0xffff and is masked to 16 bits, then written low byte first in
            // bytes 6–7.
            int crc16 = PacketUtils.computeCrc16(payload, payload.length, (short)0xffffL) & 0xffff;

            value[6] = (byte)crc16;
            value[7] = (byte)(crc16 >> 8);
        }

        ChecksumUtils.appendChecksum(value);

        send(value, 20, 0);

        startMiddleTimer();
    }
}
