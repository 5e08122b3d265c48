/*
 * Ends the current call through CallEnder whenever a frame arrives. getCodes returns 0xa2 as its
 * single code.
 */
package com.yf.gattlib.client.transaction2;

import com.yf.gattlib.client.transaction.BaseCommandTransaction;
import com.yf.gattlib.telephony.CallEnder;

public class ResetCacheTransaction extends BaseCommandTransaction {
    public void endCall() {
        CallEnder.endCall();
    }

    /**
     * Every received frame triggers endCall; its bytes are never read.
     */
    @Override
    public void onReceive(byte[] value, Object... args) {
        endCall();
    }

    @Override
    public int[] getCodes() {
        return new int[]{0xa2};
    }
}
