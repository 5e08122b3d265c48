/*
 * Reads a four-byte value. Its only code is 0xA3. Each frame passed to onReceive has bytes 2..5
 * forwarded to handleData, and the transaction then completes.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.BaseCommandTransaction;
import com.yf.gattlib.util.LogUtils;

public abstract class ReadDataCommand extends BaseCommandTransaction {

    private static final String logTag = ReadDataCommand.class.getSimpleName();

    @Override
    public void onReceive(byte[] value, Object... params) {
        LogUtils.logInfo(logTag, LogUtils.toHexString(value));
        // The frame must be at least six bytes long. No tag or checksum is checked before the four
        // bytes are passed on.
        handleData(new byte[]{value[2], value[3], value[4], value[5]});
        complete();
    }

    @Override
    public int[] getCodes() {
        return new int[]{0xA3};
    }

    protected abstract void handleData(byte[] data);
}
