package com.yf.gattlib.http.afinal.exception;

/**
 * Base of the HTTP helper's exceptions.
 */
public class AfinalException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
