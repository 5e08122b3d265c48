/*
 * Defines ConnectionException, a checked GattlibException subtype built only from a message.
 */
package com.yf.gattlib.exception;

public class ConnectionException extends GattlibException {

    public ConnectionException(String message) {
        super(message);
    }
}
