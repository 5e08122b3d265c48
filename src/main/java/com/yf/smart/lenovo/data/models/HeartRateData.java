/*
 * Holds one heart-rate reading for a user and maps it to and from a database row through the
 * DBItem writeTo and read pair. writeTo stores the rate, user id, text timestamp, seconds
 * timestamp and timezone value, plus a date column taken from the text timestamp by getDate. read
 * restores every stored field except that date, which getDate recomputes whenever it is asked.
 * timezoneLast and timezoneNext are neither written nor read, so they exist only in memory.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.yf.smart.lenovo.data.DBItem;

public class HeartRateData implements DBItem {
    private int rate;
    private String timestamp;
    private String userId;

    /**
     * Kept beside the text timestamp and stored in its own column; nothing here derives one from
     * the other, so callers must keep them consistent.
     */
    private long timestampInSecond;
    private int timezoneIn15Minutes;

    /**
     * Both default to 0 and are never persisted, so an instance loaded by read always has 0 here.
     */
    private int timezoneLast = 0;
    private int timezoneNext = 0;

    public int getRate() {
        return this.rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public int getTimezoneIn15Minutes() {
        return timezoneIn15Minutes;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public void setTimezoneIn15Minutes(int timezoneIn15Minutes) {
        this.timezoneIn15Minutes = timezoneIn15Minutes;
    }

    public int getTimezoneLast() {
        return timezoneLast;
    }

    public int getTimezoneNext() {
        return timezoneNext;
    }

    public void setTimezoneLast(int timezoneLast) {
        this.timezoneLast = timezoneLast;
    }

    public void setTimezoneNext(int timezoneNext) {
        this.timezoneNext = timezoneNext;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("heart_rate", this.rate);
        values.put("userId", this.userId);
        values.put("timestamp", this.timestamp);

        // Derived rather than stored in a field, so it follows the current timestamp and is null
        // when that timestamp is null or empty.
        values.put("date", getDate());
        values.put("heart_rate_second", this.timestampInSecond);
        values.put("heart_rate_timezone", this.timezoneIn15Minutes);
    }

    /**
     * Columns are located by name, so their order in the cursor does not matter, but all five must
     * be present.
     */
    @Override
    public void read(Cursor cursor) {
        setRate(cursor.getInt(cursor.getColumnIndex("heart_rate")));
        setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        setUserId(cursor.getString(cursor.getColumnIndex("userId")));

        setTimestampInSecond(cursor.getLong(cursor.getColumnIndex("heart_rate_second")));
        setTimezoneIn15Minutes(cursor.getInt(cursor.getColumnIndex("heart_rate_timezone")));
    }

    /**
     * Returns the text before the first space, so a timestamp "d t" yields "d"; a non-empty
     * timestamp must therefore contain a space.
     */
    public String getDate() {
        String date = null;

        if (!TextUtils.isEmpty(this.timestamp)) {
            int lastIndex= this.timestamp.indexOf(" ");
            date = this.timestamp.substring(0, lastIndex);
        }
        return date;
    }

    @Override
    public String toString() {
        return "HeartRateData{" +
                "rate=" + rate +
                ", timestamp='" + timestamp + '\'' +
                ", userId='" + userId + '\'' +
                ", timestampInSecond=" + timestampInSecond +
                ", timezoneIn15Minutes=" + timezoneIn15Minutes +
                '}';
    }
}
