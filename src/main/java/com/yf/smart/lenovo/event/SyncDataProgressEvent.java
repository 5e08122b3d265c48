/*
 * Holds total and current step counts as finals; the constructor takes the total first.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class SyncDataProgressEvent extends Stub {
    public final int curStep;
    public final int sumSteps;

    public SyncDataProgressEvent(int sumSteps, int curStep) {
        this.sumSteps = sumSteps;
        this.curStep = curStep;
    }
}
