/*
 * Carries one final integer message id, which the constructor sets.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class SyncDataUploadingMsgEvent extends Stub {
    public final int msgId;

    public SyncDataUploadingMsgEvent(final int msgId) {
        this.msgId = msgId;
    }
}
