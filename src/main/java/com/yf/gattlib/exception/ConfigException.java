/*
 * Defines ConfigException, a checked GattlibException subtype built only from a message.
 */
package com.yf.gattlib.exception;

public class ConfigException extends GattlibException {

    public ConfigException(String message) {
        super(message);
    }
}
