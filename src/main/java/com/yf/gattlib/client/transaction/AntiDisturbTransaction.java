/*
 * Sends a four-byte anti-disturb setting to the device in one 20-byte packet whose second byte is
 * zero, and waits for a 0x83 reply whose third byte is zero. onStart sends the packet and arms the
 * middle timer before setting state 1. onReceive checks one reply and ends the transaction with
 * complete or abort. onEvent maps the final stage of event type 2 to the callback and passes other
 * types to the base class.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class AntiDisturbTransaction extends Transaction {
    private byte[] data;
    private AntiDisturbManager.AntiDisturbCallback callback;
    private static final String tag = AntiDisturbTransaction.class.getSimpleName();
    /**
     * 0 before start and after a reply is accepted, 1 while waiting, 2 after a reply fails its
     * checksum.
     */
    private int state = 0;

    public AntiDisturbTransaction(AntiDisturbManager.AntiDisturbCallback callback, byte[] data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        // Replies are dropped unless onStart has run and no reply has been accepted yet.
        if (state != 1) {
            LogUtils.logError(tag, "state exception " + state);
            return;
        }
        if (value == null || value.length != 20) {
            LogUtils.logError(tag, "value null or error length");
            return;
        }

        if (!(value[2] == 0x00 && (value[0]&0xFF) == 0x83)) {
            LogUtils.logError(tag, "tag error");
            return;
        }
        // Reached only for a 20-byte packet with both markers right; rejected packets leave the
        // middle timer running.
        stopMiddleTimer();
        if (ChecksumUtils.verifyChecksum(value)) {
            state = 0;
            // Byte 1 is the status: zero completes and reports onFinished; any other value aborts,
            // and the callback hears of that only through onEvent.
            if (value[1] == 0x00) {
                complete();
                if (callback != null) callback.onFinished();
            } else {
                abort();
            }
        } else {
            LogUtils.logError(tag, "error occurs when set anti disturb");
            state = 2;
            abort();
        }
    }

    @Override
    public void onEvent(int type, int stage, int tid, Object... args) {
        if (2 != type) {
            super.onEvent(type, stage, tid, args);
            return;
        }

        // Every stage except 0 and -2 ends in onFailed; 4 is the value abort() passes to setState.
        switch (stage) {
            case -3:
                if (callback != null) callback.onFailed();
                break;
            case -2:
                if (callback != null) callback.onCanceled();
                break;
            case 0:
                break;
            case 4:
                if (callback != null) callback.onFailed();
                break;
            default:
                if (callback != null) callback.onFailed();
                break;
        }
    }

    @Override
    public void onStart() {
        byte[] packet = new byte[20];
        packet[0] = 0x03;
        packet[1] = 0;
        // data needs at least four bytes, or this throws before anything is sent.
        packet[2] = data[0];
        packet[3] = data[1];
        packet[4] = data[2];
        packet[5] = data[3];
        ChecksumUtils.appendChecksum(packet);
        sendBytes(packet);
        startMiddleTimer();
        if (callback != null) callback.onStarted();
        state = 1;
    }
}
