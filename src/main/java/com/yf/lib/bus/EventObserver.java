/*
 * Callback for named events that carry any number of data values.
 */
package com.yf.lib.bus;

public interface EventObserver {
    public void onEvent(String event, Object... data);
}
