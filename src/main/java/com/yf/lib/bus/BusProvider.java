/*
 * Hands out one shared Otto bus that may be used from any thread.
 */
package com.yf.lib.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "weloop");

    public static final Bus getBus() {
        return BUS;
    }
}
