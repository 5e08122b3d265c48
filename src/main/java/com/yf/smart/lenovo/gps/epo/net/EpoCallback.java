/*
 * Success and failure callback for EPO requests; a failure carries a code and a message.
 */
package com.yf.smart.lenovo.gps.epo.net;

public abstract class EpoCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(int errorCode, String errorMsg);
}
