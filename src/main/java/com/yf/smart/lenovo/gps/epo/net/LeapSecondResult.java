/*
 * Server result that carries one integer leap-second value alongside the fields inherited from
 * ServerResult.
 */
package com.yf.smart.lenovo.gps.epo.net;

import com.yf.smart.lenovo.data.models.ServerResult;

public class LeapSecondResult extends ServerResult {
    private int leapSecond;

    public void setLeapSecond(int leapSecond) {
        this.leapSecond = leapSecond;
    }

    public int getLeapSecond() {
        return leapSecond;
    }
}
