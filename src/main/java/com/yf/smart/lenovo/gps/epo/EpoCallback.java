/*
 * Callback that receives an integer result code and an untyped payload.
 */
package com.yf.smart.lenovo.gps.epo;

public interface EpoCallback {
    void onResult(int errCode, Object data);
}
