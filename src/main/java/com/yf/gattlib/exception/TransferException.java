/*
 * Defines TransferException, a checked GattlibException subtype built from a message or a cause.
 */
package com.yf.gattlib.exception;

public class TransferException extends GattlibException {

    public TransferException(String message) {
        super(message);
    }

    public TransferException(Throwable e) {
        super(e);
    }
}
