/*
 * Serializable holder for connection settings, so it can travel as an intent extra; configure sets
 * all four fields and returns this same object for chaining.
 */
package com.yf.gattlib.server.android;

import java.io.Serializable;

public final class ConnectConfig implements Serializable {
    public String address;
    public boolean autoConnect;
    public boolean secure;
    public boolean retry;

    public ConnectConfig configure(String address, boolean autoConnect, boolean secure, boolean retry) {
        this.address = address;
        this.autoConnect = autoConnect;
        this.secure = secure;
        this.retry = retry;
        return this;
    }
}
