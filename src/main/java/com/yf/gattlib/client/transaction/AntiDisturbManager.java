/*
 * Picks which anti-disturb transaction to build from two config flags, then queues it on request.
 * Either alternative flag selects AntiDisturbAltTransaction; otherwise AntiDisturbTransaction is
 * built, both with the same callback and data.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.app.GattApp;

public class AntiDisturbManager {

    private static final String tag = AntiDisturbManager.class.getSimpleName();

    private Transaction transaction;

    public AntiDisturbManager(AntiDisturbCallback callback, byte[] data) {
        if (GattApp.getInstance().getConfig().usesAltAntiDisturb() || GattApp.getInstance().getConfig().usesAltAntiDisturbV2()) {
            transaction = new AntiDisturbAltTransaction(callback, data);
        } else {
            transaction = new AntiDisturbTransaction(callback, data);
        }
    }

    public void enqueue() {
        if (transaction != null)
            transaction.enqueue();
    }


    /**
     * onStarted fires once the request packet is sent; each of the other three reports one way the
     * request ended.
     */
    public interface AntiDisturbCallback {
        void onStarted();

        void onCanceled();

        void onFinished();

        void onFailed();
    }
}
