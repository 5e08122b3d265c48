package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.BaseCommandTransaction;
import com.yf.gattlib.telephony.CallEnder;

public class ResetCacheTransaction extends BaseCommandTransaction {
    public void clearCache() {
        CallEnder.endCall();
    }

    /**
     * Every received frame triggers clearCache; its bytes are never read.
     */
    @Override
    public void onReceive(byte[] value, Object... args) {
        clearCache();
    }

    @Override
    public int[] getCodes() {
        return new int[]{0xa2};
    }
}
