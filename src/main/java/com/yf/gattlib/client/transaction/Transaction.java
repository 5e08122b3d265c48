/*
 * Subclasses build and send packets in onStart, check replies in onReceive and finish by calling
 * complete (state 0) or abort (state 4), both of which reach the context through setState. Each
 * instance holds three timer slots of 16, 8 and 4 seconds. Subclasses arm and cancel them, and
 * expiry calls onTimeout, which does nothing unless overridden.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.transaction.TransactionContext.TimerSlot;
import com.yf.gattlib.client.transaction.event.TransactionListener;
import com.yf.gattlib.exception.ConfigException;
import com.yf.gattlib.util.LogDispatcher;

/**
 * Base of every queued exchange. All sending, timers and state changes go through the shared
 * TransactionContext instance.
 */
public abstract class Transaction {

    private TransactionListener listener;

    /**
     * Defaults to a single true; RestartWatchTransaction replaces it when given flags, and
     * getFlags returns the array itself.
     */
    protected boolean[] flags = new boolean[] { true };

    private TimerSlot longTimer = new TimerSlot("long", 16000) {
        @Override
        protected void onTimeout(String tag, long stop) {
            // onTimeout receives stop divided by 1000, e.g. 8000 gives 8.
            Transaction.this.onTimeout(tag, stop / 1000);
        }
    };

    private TimerSlot middleTimer = new TimerSlot("middle", 8000) {
        @Override
        protected void onTimeout(String tag, long stop) {
            Transaction.this.onTimeout(tag, stop / 1000);
        }
    },
    shortTimer = new TimerSlot("short", 4000) {
        @Override
        protected void onTimeout(String tag, long stop) {
            Transaction.this.onTimeout(tag, stop / 1000);
        }
    };

    /**
     * Set once in the constructor from the singleton, so every instance shares the same context.
     */
    private TransactionContext queue;

    protected Transaction() {
        queue = TransactionContext.getInstance();
    }

    public abstract void onStart() throws ConfigException;

    /**
     * The timeout of transaction itself.
     * @return Unit is millisecond.
     */
    public long getTimeout() {
        return 10000;
    }

    /**
     * Expect codes.
     */
    public int[] getCodes() {
        // null means no codes; the device-started subclasses return 15, 16 or 161 here.
        return null;
    }

    public abstract void onReceive(byte[] value, Object... args) throws ConfigException;

    /**
     * Subclasses call this as onEvent(type, stage, tid), so event here is their stage; the
     * subclasses shown handle type 2 themselves and pass only other types here, so the listener
     * hears no type 2 events from them.
     */
    public void onEvent(int msg, int event, int param,
            Object... params) {
        // Only events 1 and 2 are logged. The listener is told of every event.
        if (event == 1 
                || event == 2) {
            LogDispatcher.logIfEnabled(
                    getClass().getCanonicalName() + ":"
                            + event + "," + param);
        }

        if (listener != null) {
            listener.onEvent(msg, event, param, params);
        }
    }

    public void onFlag(boolean isSuccess) {};

    public void send(byte[] data, int slice, int delay) {
        queue.sendToDevice(this, data, slice, delay);
    }

    public void sendBytes(byte[] data) {
        // Uses a slice size of 20 and a delay of 20 for every packet sent this way.
        send(data, 20, 20);
    }

    /**
     * Allow subclass to do transform.
     * @param value
     */
    protected byte[] transform(byte[] value) {
        return value;
    }

    public boolean isBlocking() {
        return false;
    }

    public void setListener(TransactionListener listener) {
        this.listener = listener;
    }

    public final Transaction enqueue() {
        queue.startTransaction(this);
        return this;
    }

    public final Transaction schedule() {
        // Unlike enqueue, this goes to dispatchStart with false rather than to startTransaction.
        queue.dispatchStart(this, false);
        return this;
    }


    public final Transaction execute() {
        return enqueue();
    }

    public final Transaction start() {
        return enqueue();
    }

    public final Transaction send() {
        return enqueue();
    }

    public final void cancel() {
        abort();
    }

    public final Transaction startWith(TransactionListener listener) {
        setListener(listener);
        enqueue();
        return this;
    }

    public final void abort() {
        // abort and complete both end through setState, with 4 and 0; subclasses also pass -1
        // directly for a failure status.
        setState(4);
    }

    public final void complete() {
        setState(0);
    }

    public final void setState(int tag) {
        queue.abort(this, tag);
    }

    /**
     * Ends through endTransaction with a slot id, whereas setState goes through abort in the
     * context.
     */
    public final void setStateArgs(int slotId, int tag) {
        queue.endTransaction(this, slotId, tag);
    }

    protected void addTimer(TimerSlot tm) {
        queue.postTimer(tm);
    }

    protected void removeTimer(TimerSlot tm) {
        queue.cancel(tm);
    }

    protected void onTimeout(String tag, long timeout) {}

    protected void startLongTimer() {
        addTimer(longTimer);
    }

    protected void startMiddleTimer() {
        addTimer(middleTimer);
    }

    protected void startShortTimer() {
        addTimer(shortTimer);
    }

    protected void stopLongTimer() {
        removeTimer(longTimer);
    }

    protected void stopMiddleTimer() {
        removeTimer(middleTimer);
    }

    protected void stopShortTimer() {
        removeTimer(shortTimer);
    }

    public boolean[] getFlags() {
        return flags;
    }
}
