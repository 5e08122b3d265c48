/*
 * Defines DataParseException, a checked GattlibException subtype built from a message or a cause.
 */
package com.yf.gattlib.exception;

public class DataParseException extends GattlibException {

    public DataParseException(String message) {
        super(message);
    }

    public DataParseException(Throwable e) {
        super(e);
    }
}
