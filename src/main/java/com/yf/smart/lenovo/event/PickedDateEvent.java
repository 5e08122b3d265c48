/*
 * Carries a single Date in a final field that is fixed at construction.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

import java.util.Date;

public class PickedDateEvent extends Stub {
    public final Date date;

    public PickedDateEvent(Date date) {
        this.date = date;
    }
}
