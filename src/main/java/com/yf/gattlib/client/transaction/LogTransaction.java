package com.yf.gattlib.client.transaction;

import com.yf.gattlib.util.LogUtils;

/**
 * Completes on the first reply with code 161. The device address comes from the caller, not from the
 * bytes.
 */
public abstract class LogTransaction extends BaseCommandTransaction {

    private static final String tag = LogTransaction.class
            .getSimpleName();

    protected abstract void onFindPhone(String deviceAddress);

    @Override
    public void onReceive(byte[] value, Object... args) {
        // The raw bytes are logged before args[0] is read. A missing or non-String argument throws
        // after that log.
        LogUtils.logInfo(tag, LogUtils.toHexString(value));
        String deviceAddress = (String) args[0];
        onFindPhone(deviceAddress);
        complete();
    }

    @Override
    public int[] getCodes() {
        return new int[] { 161 };
    }
}
