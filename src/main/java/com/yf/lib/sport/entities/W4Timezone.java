/*
 * Pairs a seconds timestamp with a timezone offset counted in 15-minute steps, so 4 means one
 * hour. Both fields are public and mutable, and toString renders them as JSON-style object text.
 */
package com.yf.lib.sport.entities;

import java.io.Serializable;

public class W4Timezone implements Serializable {

    public long timestampInSecond;
    public byte timezoneIn15Minutes;

    public W4Timezone(long timestampInSecond, byte timezoneIn15Minutes) {
        this.timestampInSecond = timestampInSecond;
        this.timezoneIn15Minutes = timezoneIn15Minutes;
    }

    public W4Timezone() {
    }

    @Override
    public String toString() {
        return "{" +
                "\"timestampInSecond\":" + timestampInSecond +
                ",\"timezoneIn15Minutes\":" + timezoneIn15Minutes +
                '}';
    }
}
