/*
 * Carries three final values: an index, a title id and a message; the constructor takes index
 * before titleId.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class SyncDataExitEvent extends Stub {
    public final int titleId;
    public final int index;
    public final String msg;

    public SyncDataExitEvent(int index, int titleId, String msg) {
        this.index = index;
        this.titleId = titleId;
        this.msg = msg;
    }
}
