/*
 * Requests a set of strings with a 0x0d frame and leaves decoding to subclasses. onReceive waits
 * for a 20-byte 0x8d reply, then calls the listener with parseStrings on status 0, or with null
 * otherwise. The listener is called from onReceive, before complete() or setState(-1), not from an
 * event.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.Transaction;
import com.yf.gattlib.util.ChecksumUtils;

public abstract class StringArrayTransaction extends Transaction {
    protected final String tag = this.getClass().getSimpleName();

    public static interface StringArrayListener {
        public void onResult(String[] strings);
    }

    private StringArrayListener listener;

    public StringArrayTransaction(StringArrayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(byte[] value, Object... args) {
        if (value == null || value.length != 20) {
            return;
        }

        if ((value[0] & 0xff) != 0x8d) {
            return;
        }

        // The timer stops only for a 20-byte frame starting 0x8d; other frames leave it running.
        stopMiddleTimer();

        if ((value[1] & 0xff) != 0x00) {
            if (listener != null) {
                listener.onResult(null);
            }

            setState(-1);
            return;
        }

        if (listener != null) {
            listener.onResult(parseStrings(value));
        }

        complete();
    }

    /**
     * Receives the whole 20-byte reply, already checked for length, type and status 0.
     */
    protected abstract String[] parseStrings(byte[] value);

    @Override
    public void onStart() {
        byte[] value = new byte[20];

        value[0] = 0x0d;
        ChecksumUtils.appendChecksum(value);

        sendBytes(value);

        startMiddleTimer();
    }
}
