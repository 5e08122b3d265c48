/*
 * Fetches one pedometer reading. onStart calls sendPedometerRequest, which sends a 0x07 request
 * and starts the middle timer. onReceive waits for a 0x87 frame, and parseLog fills a Reading from
 * it. onEvent then gives the listener that Reading on success, or null on any failure whatever
 * pedometerData holds. pedometerData stays null until a frame with status 0 arrives.
 */
package com.yf.gattlib.client.transaction2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.client.transaction.data.Reading;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

public class PedometerLogTransaction extends Transaction {
    private static final String TAG = PedometerLogTransaction.class.getSimpleName();
    private Reading pedometerData = null;
    private PedometerLogListener listener;

    public interface PedometerLogListener {
        public void onResult(boolean success, Reading pedometerData);
    }

    public PedometerLogTransaction(PedometerLogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null) {
            return;
        }
        // Other frame types are ignored without stopping the timer, so the transaction keeps
        // waiting for a 0x87 reply.
        int frameType = value[0] & 0xff;
        if(frameType == 0x87) {
            stopMiddleTimer();
            parseLog(value);
        }
    }

    @Override
    public void onStart() {
        sendPedometerRequest();
    }
    @Override
    public void onEvent(int type, int value, int extra, Object...args) {
        if (2 != type) {
            super.onEvent(type, value, extra, args);
            return;
        }

        switch (value) {
        case 0:
            if(listener != null) {
                listener.onResult(true, pedometerData);
            }
            break;
        default:
            if(listener != null) {
                listener.onResult(false, null);
            }
            break;
        }
    }

    /**
     * Public as well as called from onStart. Each call builds a new 20-byte frame and starts the
     * middle timer again.
     */
    public void sendPedometerRequest() {
        byte[] value = new byte[20];
        value[0] = 0x07;
        ChecksumUtils.appendChecksum(value);
        sendBytes(value);
        startMiddleTimer();
    }
    private void parseLog(byte[] value) {
        // Byte 1 is the status. 0 parses the payload and completes; any other value sets state -1
        // and leaves pedometerData unchanged.
        int status = value[1] & 0xff;

        switch (status) {
        case 0: { // sucess
            // Little-endian layout from byte 2: three ints in bytes 2–13, then a short in bytes
            // 14–15; bytes 16–19 are not read. For example, bytes 2–5 of 10 27 00 00 give step =
            // 10000.
            ByteBuffer buffer = ByteBuffer.wrap(value);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            pedometerData = new Reading();
            buffer.position(2);
            pedometerData.step = buffer.getInt();
            pedometerData.distance = buffer.getInt();
            pedometerData.calorie = buffer.getInt();
            // getShort is signed, so bytes FF 7F give 32767 but 00 80 give -32768.
            pedometerData.totalTime = buffer.getShort();
            // The same values are logged twice, once through LogDispatcher and once through
            // LogUtils, before complete() runs.
            LogDispatcher.logIfEnabled("PedometerLog:getPedometerTransaction step:" + pedometerData.step
                    + ",distance:" + pedometerData.distance + ",calorie:" + pedometerData.calorie + ",totalTime:" + pedometerData.totalTime);
            LogUtils.logInfo("PedometerLog","getPedometerTransaction step:" + pedometerData.step
                    + ",distance:" + pedometerData.distance + ",calorie:" + pedometerData.calorie + ",totalTime:" + pedometerData.totalTime);
            complete();
            break;
        }
        default:
            setState(-1);
            break;
        }
    }
}
