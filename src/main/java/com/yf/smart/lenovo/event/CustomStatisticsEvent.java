/*
 * Carries an integer code and a message text, both final and fixed at construction.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class CustomStatisticsEvent extends Stub {
    public final int code;
    public final String msg;
    public CustomStatisticsEvent(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
