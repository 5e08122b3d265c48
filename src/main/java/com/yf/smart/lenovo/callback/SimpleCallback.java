/*
 * Single-method callback fired when a simple operation completes.
 */
package com.yf.smart.lenovo.callback;

public interface SimpleCallback {
    void onDone();
}
