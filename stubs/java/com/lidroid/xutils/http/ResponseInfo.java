/*
 * Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils.http), a library that no registry serves:
 * the outcome of a finished request; for a download, result is the written file.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
