/*
 * Holds no fields, so only its type carries any meaning.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

public class NewDayEvent extends Stub {
    public NewDayEvent() {
    }
}
