/*
 * Sends a four-byte anti-disturb setting to the device in one 20-byte packet whose second byte is
 * 0x13, and waits for a 0x83 reply whose third byte is also 0x13. onStart sends the packet, arms
 * the middle timer and sets state 1. onReceive accepts one well-formed reply and ends the
 * transaction with complete or abort. onEvent then maps the final stage of event type 2 to the
 * callback.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.util.ChecksumUtils;
import com.yf.gattlib.util.LogUtils;

public class AntiDisturbAltTransaction extends Transaction {
    private byte[] data;
    private AntiDisturbManager.AntiDisturbCallback callback;
    private static final String tag = AntiDisturbAltTransaction.class.getSimpleName();
    /**
     * 0 before onStart and after a reply is accepted, 1 while a reply is awaited, 2 after a reply
     * fails its checksum; only state 1 lets onReceive go on, so duplicate replies are logged and
     * dropped.
     */
    private int state = 0;

    public AntiDisturbAltTransaction(AntiDisturbManager.AntiDisturbCallback callback, byte[] data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (state != 1) {
            LogUtils.logError(tag, "state exception " + state);
            return;
        }
        if (value == null || value.length != 20) {
            LogUtils.logError(tag, "value null or error length");
            return;
        }

        if (!(value[2] == 0x13 && (value[0]&0xFF) == 0x83)) {
            LogUtils.logError(tag, "tag error");
            return;
        }
        // Reached only for a 20-byte packet with both marker bytes right, so a rejected packet
        // leaves the middle timer running.
        stopMiddleTimer();
        if (ChecksumUtils.verifyChecksum(value)) {
            state = 0;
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

        switch (stage) {
            case -3:
                if (callback != null) callback.onFailed();
                break;
            case -2:
                if (callback != null) callback.onCanceled();
                break;
            // Stage 0 sends nothing here because onReceive calls onFinished itself; every stage
            // except 0 and -2 ends in onFailed.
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
        packet[1] = 0x13;
        // data must hold at least four bytes; they fill positions 2 to 5, and the other bytes stay
        // zero until the checksum is appended.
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
