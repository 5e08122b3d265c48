package com.yf.gattlib.exception;

/**
 * Base class of the library's checked exceptions.
 */
public class GattlibException extends Exception {

    public GattlibException(String message) {
        super(message);
    }

    /**
     * Java sets the message to the cause's toString, or null when the cause is null.
     */
    public GattlibException(Throwable e) {
        super(e);
    }
}
