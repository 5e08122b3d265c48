/*
 * Runs transactions with the watch one at a time. tryStart queues an accepted transaction and
 * starts it when the queue was empty, and finishTransaction starts the next head when the running
 * one ends or aborts. Starts, ends, aborts and writes are all posted to one single-thread
 * executor, so they take effect in call order. Incoming frames reach dispatchReceived, which gives
 * them first to a passive transaction registered for the frame's command code and otherwise to
 * currentTransaction. One reused TimerSlot times out the running transaction with event -2; start
 * re-arms it, and each end or abort cancels it.
 */
package com.yf.gattlib.client.transaction;

import android.util.Log;
import android.util.SparseArray;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.exception.ConfigException;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.command.ByteUtils;
import com.yf.gattlib.util.BackgroundHandler;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionContext {

    /**
     * Delay thread for the timeout; TimerSlot.run only hands onTimeout to scheduler, so the abort
     * never runs here.
     */
    private final static BackgroundHandler timer = BackgroundHandler
            .create("time");
    private final static ExecutorService scheduler = Executors
            .newScheduledThreadPool(2);
    /**
     * Orders every start, end, abort and device write; its monitor also serves as a lock in
     * dispatchStart, abort and dispatchReceived.
     */
    private final static ExecutorService executor = Executors
            .newSingleThreadExecutor();

    /**
     * Receives frames in dispatchReceived; set only after onStart returns, and cleared by
     * endTransaction or abort when they name it or null.
     */
    private Transaction currentTransaction;
    /**
     * Accepted transactions in order; element 0 is running or next to run and stays until
     * finishTransaction removes it.
     */
    private Vector<Transaction> transactions = new Vector<Transaction>();
    /**
     * Keyed by command code; appending a code already present replaces the earlier transaction for
     * it.
     */
    private SparseArray<Transaction> passiveTransactions = new SparseArray<Transaction>();

    private TransactionWriter writer = new TransactionWriter(this);
    /**
     * One slot shared by all transactions. It reads currentTransaction when it fires, so a firing
     * with none running aborts nothing.
     */
    private final TimerSlot timeoutTask = new TimerSlot("", 0) {
        @Override
        protected void onTimeout(String tag, long delay) {
            abort(currentTransaction, -2);
        }
    };

    private TransactionContext() {
    }

    public static TransactionContext getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        static final TransactionContext instance = new TransactionContext();
    }

    /**
     * Registers the transaction writer as a BLE service callback (once; a repeat call does not add
     * it again) and drops queued transactions without notifying them. currentTransaction and
     * passive registrations are left in place. Called when the GATT client is initialised.
     */
    public final void initialize() {
        GattClientProxy.getInstance().addBleServiceCallback(writer);
        transactions.clear();
    }

    /**
     * Sends exit event 4 to the running transaction; with a null argument finishTransaction is
     * skipped, so queued transactions stay.
     */
    public final void terminate() {
        abort(null, 4);
    }

    public void clear() {
        transactions.clear();
    }

    /**
     * Posts the slot itself, so cancel removes it by identity; the delay is read now, so update
     * must come first.
     */
    public final void postTimer(TimerSlot owner) {
        timer.postDelayed(owner, owner.getDelay());
    }

    public final void cancel(TimerSlot owner) {
        timer.removeCallbacks(owner);
    }

    // transactions dispatching

    public final void registerPassive(Transaction transaction) {
        int[] codes = transaction.getCodes();
        if (codes != null && codes.length > 0) {
            for (int code : codes) {
                passiveTransactions.append(code, transaction);
            }
        }
    }

    public final void cancel(Transaction transaction) {
        // indexOfValue matches by identity and finds one entry, so each call removes just one of
        // the codes a transaction was registered under.
        int index = passiveTransactions.indexOfValue(transaction);
        if (index >= 0) {
            passiveTransactions.removeAt(index);
        }
    }

    /**
     * 启动事务（同时检查初始化和DFU）
     */
    public final void startTransaction(final Transaction transaction) {
        dispatchStart(transaction, true);
    }

    // 启动事务
    public final void dispatchStart(final Transaction transaction,
                                    final boolean afterInit) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (executor) {
                    tryStart(transaction, afterInit);
                }
            }
        });
    }

    public final void endTransaction(final Transaction transaction, final int event,
                                     final int param) {
        cancel(timeoutTask);
        // Example: with A current, endTransaction(null, 0, 0) clears A and sends it exit 0, while
        // endTransaction(B, 0, 0) leaves A running and notifies only B.
        final Transaction fallback = transaction == null || transaction == currentTransaction ? currentTransaction : null;
        if (transaction == null || transaction == currentTransaction) {
            currentTransaction = null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (transaction == null) {
                    if (fallback != null) {
                        fallback.onEvent(2, event, param);
                    }
                } else {
                    transaction.onEvent(2, event, param);
                }
                // Only a named, non-blocking transaction advances the queue; otherwise the head
                // stays and nothing else starts.
                if (transaction != null && !transaction.isBlocking()) {
                    finishTransaction(transaction);
                }

            }
        });
    }

    public final void abort(final Transaction transaction, final int event) {
        cancel(timeoutTask);
        final Transaction fallback = transaction == null || transaction == currentTransaction ? currentTransaction : null;
        if (transaction == null || transaction == currentTransaction) {
            currentTransaction = null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (executor) {
                    if (transaction == null) {
                        if (fallback != null) {
                            fallback.onEvent(2, event, 0);
                        }
                    } else {
                        LogUtils.logDebug(TAG,
                                "terminate TransactionEvent.EVT_EXIT");
                        // Event values here: -1 on a ConfigException, -2 on timeout, -4 on a
                        // failed write, 4 from terminate.
                        transaction.onEvent(2, event, 0);
                    }
                    LogUtils.logDebug(TAG, "terminate "
                            + (transaction == null ? "transaction == null"
                            : "transaction not null"));
                    if (transaction != null && !transaction.isBlocking()) {
                        finishTransaction(transaction);
                    }
                }
            }
        });
    }

    private static final String TAG = "TransactionContext";

    /**
     * Apart from tryStart on an empty queue, this is the only place the next queued transaction
     * starts. If start throws, that transaction is aborted with event -1, as in tryStart.
     */
    private void finishTransaction(Transaction transaction) {
        // A transaction that never entered the queue (refused in tryStart) leaves the running one
        // alone.
        if (!transactions.contains(transaction)) {
            return;
        }
        Log.i(TAG, "finishOneActiveTrancaction removeElement:"
                + transaction.getClass().getSimpleName());
        transactions.removeElement(transaction);

        Log.i(TAG, "finishOneActiveTrancaction mTransactions.size():"
                + transactions.size());
        if (transactions.size() > 0) {
            try {
                start(transactions.get(0));
            } catch (ConfigException e) {
                e.printStackTrace();
                // Named, so its abort removes this head and starts the following one if it is
                // non-blocking.
                abort(transactions.get(0), -1);
            }
        }
    }

    public final synchronized void dispatchReceived(byte[] data, Object... params) {
        synchronized (executor) {
            LogDispatcher.logIfEnabled("Transaction W2P:"
                    + LogDispatcher.toHexString(data));
            LogUtils.logInfo("Transaction_Data", "W2P:"
                    + LogDispatcher.toHexString(data));
            // The command code that passive registrations are keyed by.
            int cmd = ByteUtils.parseType(data);
            Transaction backgroundTransaction = passiveTransactions.get(cmd);
            // 优先分发给被动事务
            if (backgroundTransaction != null) {
                try {
                    backgroundTransaction.onReceive(data, params);
                    // A frame a passive transaction takes without throwing never reaches the
                    // running one; on ConfigException it falls through to currentTransaction.
                    return;
                } catch (ConfigException e) {
                    Log.e(TAG,
                            "onReceive passiveTransactions DeviceTransactionException e:"
                                    + e.toString());
                    e.printStackTrace();
                }
            }
            if (currentTransaction != null) {
                final Transaction transaction = currentTransaction;
                try {
                    transaction.onReceive(data, params);
                } catch (ConfigException e) {
                    Log.e(TAG, "onReceive DeviceTransactionException e:"
                            + e.toString());
                    // Any exception from the running transaction's onReceive aborts it with -1.
                    abort(transaction, -1);
                } catch (Exception e) {
                    Log.e(TAG, "onReceive DeviceTransactionException e:"
                            + e.toString());
                    abort(transaction, -1);
                }

            }
        }
    }

    /**
     * With no transaction running, the flag is dropped.
     */
    public final synchronized void setReady(boolean v) {
        if (currentTransaction != null) {
            currentTransaction.onFlag(v);
        }
    }

    /**
     * 执行事务
     *
     * @param afterInit   是否初始化
     */
    private void tryStart(Transaction transaction, boolean afterInit) {
        try {
            LogUtils.logError(TAG + " start " + transaction.getClass().getName());
            GattInstance gattInstance = GattApp.getInstance().getGattInstance();
            // Checks run in this order, so a missing GattInstance gives -5 even in DFU mode. A
            // refused transaction never enters the queue, so finishTransaction ignores it.
            if (gattInstance == null) {
                LogUtils.logDebug(TAG + " gatt == null");
                transaction.setState(-5);
            } else if (gattInstance.isDfuMode()) {
                LogUtils.logDebug(TAG + " gatt.isDfuMode()");
                transaction.setState(-16);
            } else if (afterInit && !gattInstance.isInitCompleted()) {
                LogUtils.logDebug(TAG + " afterInit && !gatt.isGattInitCompleted()");
                transaction.setState(-15);
            } else {
                transactions.addElement(transaction);
                Log.i(TAG, "startActiveTransaction mTransactions.size:"
                        + transactions.size());
                Log.i(TAG, "startActiveTransaction transaction:"
                        + transaction.getClass().getSimpleName());
                // Example: A running, B added makes size 2, so B waits for finishTransaction.
                if (transactions.size() == 1) {
                    start(transaction);
                }
            }
        } catch (ConfigException e) {
            abort(transaction, -1);
        }
    }

    /**
     * 开始事务
     */
    private void start(Transaction transaction) throws ConfigException {
        LogUtils.logDebug(TAG + " transaction.onTransactionEvent TransactionEvent.EVT_START");
        // The start event (type 1) precedes the timeout and anything onStart sends.
        transaction.onEvent(1, 0, 0);
        cancel(timeoutTask);
        // Without flags[0] only a reply, an end call or an abort finishes the transaction.
        if (transaction.getFlags()[0]) {
            timeoutTask.update(TAG + transaction.hashCode(), transaction.getTimeout());
            postTimer(timeoutTask);
        }
        transaction.onStart();
        // Set after onStart, so a throwing onStart leaves currentTransaction unchanged, and the
        // caller aborts the transaction by name.
        currentTransaction = transaction;
    }

    /**
     * Queued behind pending starts and ends; slice and delay pass to the writer unchanged.
     */
    public void sendToDevice(final Transaction transaction, final byte[] bytes, final int slice,
                             final int delay) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogDispatcher.logIfEnabled("Transaction P2W:"
                        + LogDispatcher.toHexString(bytes));
                LogUtils.logInfo("Transaction_Data", "P2W:"
                        + LogDispatcher.toHexString(bytes));
                try {
                    writer.write(bytes, slice, delay);
                } catch (ConfigException e) {
                    abort(transaction, -4);
                }
            }
        });
    }

    public abstract static class TimerSlot implements Runnable {
        private String tag;
        private long delay;

        public TimerSlot(String tag, long delay) {
            this.tag = tag;
            this.delay = delay;
        }

        public void update(String tag, long delay) {
            this.tag = tag;
            this.delay = delay;
        }

        public long getDelay() {
            return delay;
        }

        @Override
        public final void run() {
            scheduler.execute(new Runnable() {
                @Override
                public void run() {
                    // Tag and delay are read when the scheduler runs this, after any later update.
                    onTimeout(tag, delay);
                }
            });
        }

        protected abstract void onTimeout(String tag, long delay);
    }
}
