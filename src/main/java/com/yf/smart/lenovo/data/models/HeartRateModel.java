/*
 * Heart-rate record pairing a count with a long happen time, written to and read from the
 * heart_rate and timestamp columns through DBItem; it also extends IsGson.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.IsGson;

public class HeartRateModel extends IsGson implements DBItem {
    protected int times;
    /**
     * Until set or read, this is Long.MIN_VALUE, and writeTo would store that value as it is.
     */
    protected long happenDate = Long.MIN_VALUE;

    public int getTimes() {
        return this.times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getHappenDate() {
        return this.happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("heart_rate", getTimes());
        // Stored as a number under the same timestamp column name that other models fill with
        // text.
        values.put("timestamp", Long.valueOf(getHappenDate()));
    }

    @Override
    public void read(Cursor cursor) {
        setHappenDate(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setTimes(cursor.getInt(cursor.getColumnIndex("heart_rate")));
    }
}
