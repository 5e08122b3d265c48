/*
 * Maps one segment to and from a database row. writeTo puts each of the six fields into
 * ContentValues under its own name, and read takes them back from the cursor's current row, so
 * both methods must use the same column names.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

/**
 * One sleep-stage segment of a sleep label: offset and length in minutes from the label start.
 * Columns of table_sleep_lable carry the field names.
 */
public class SleepCurve implements DBItem {

    private int length;
    /**
     * Offset plus length gives the segment's end: offset 30 and length 45 end at minute 75 of the
     * label.
     */
    private int offset;
    private int sleepType;
    /**
     * Kept as text and written with put(String).
     */
    private String timestamp;
    private int labelId;
    private int timeZone;

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public int getSleepType() {
        return sleepType;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("length", length);
        values.put("offset", offset);
        values.put("sleepType", sleepType);
        values.put("timestamp", timestamp);
        values.put("labelId", labelId);
        values.put("timeZone", timeZone);
    }

    @Override
    public void read(Cursor cursor) {
        // Only length, offset and sleepType have getters; timestamp, labelId and timeZone are just
        // carried between rows.
        length = cursor.getInt(cursor.getColumnIndex("length"));
        offset = cursor.getInt(cursor.getColumnIndex("offset"));
        sleepType = cursor.getInt(cursor.getColumnIndex("sleepType"));
        timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
        labelId = cursor.getInt(cursor.getColumnIndex("labelId"));
        timeZone = cursor.getInt(cursor.getColumnIndex("timeZone"));
    }
}
