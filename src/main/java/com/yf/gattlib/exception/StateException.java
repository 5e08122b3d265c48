/*
 * Defines StateException, a checked GattlibException subtype built only from a message.
 */
package com.yf.gattlib.exception;

public class StateException extends GattlibException {

    public StateException(String message) {
        super(message);
    }

}
