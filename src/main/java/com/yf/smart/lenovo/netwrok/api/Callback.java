/*
 * Receives one asynchronous outcome: a parsed result or an error message.
 */
package com.yf.smart.lenovo.netwrok.api;

public interface Callback<T> {

    void onResult(T result);

    void onFailure(String errorMessage);
}
