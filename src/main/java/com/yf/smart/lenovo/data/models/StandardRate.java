/*
 * Keeps a run of per-day rate values for a user, anchored by endTimestamp in seconds and spaced
 * one day apart. getRateByTimestampMs maps a millisecond time to a slot, getStartTimestamp gives
 * the span's start, and add merges another run into one array covering both spans. writeTo and
 * read store it as a single key/value row, with the array as Arrays.toString text that is parsed
 * back through ArrayUtils.parseIntArray.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;
import com.yf.lib.utils.ArrayUtils;
import com.yf.smart.lenovo.data.DBItem;
import com.yf.gattlib.util.LogUtils;

public class StandardRate implements DBItem {

    /**
     * Written to the key column so this row can be told apart from other key/value rows.
     */
    public static final String MY_KEY = "standard_rate";

    private static final int SECONDS_OF_DAY = 24 * 60 * 60;

    private long endTimestamp;
    private String userId;
    // One rate per day; the last entry belongs to the day ending at endTimestamp.
    private int[] standardRate = new int[0];

    @Override
    public String toString() {
        return "{" + endTimestamp + ", "

                + userId + ", " + Arrays.toString(standardRate) + "}";
    }

    public String getUsrId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public int[] getStandardRate() {
        return this.standardRate;
    }

    public void setStandardRate(int[] standardRate) {

        this.standardRate = standardRate;
    }

    public long getEndTimestamp() {
        return this.endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * With endTimestamp E and three entries: second E gives an offset of 86399, so slot 2; second
     * E-1 gives 86400, so slot 1; second E+86400 gives -1, so 0. Times before the array's span
     * also return 0.
     */
    public int getRateByTimestampMs(long ms) {
        int position;

        if (standardRate == null || standardRate.length == 0) {
            return 0;
        }

        // Integer division drops the millisecond part.
        long seconds = ms / 1000;
        long secondsShouldBeSubtracted = endTimestamp + SECONDS_OF_DAY - 1 - seconds;
        if (secondsShouldBeSubtracted < 0) {
            return 0;
        }

        position = standardRate.length - (int) (secondsShouldBeSubtracted / SECONDS_OF_DAY) - 1;
        if (position < 0 || position >= standardRate.length) {
            return 0;
        }

        return standardRate[position];
    }

    /**
     * With endTimestamp E and three entries, this returns E minus 259200.
     */
    public long getStartTimestamp() {
        return endTimestamp - SECONDS_OF_DAY * standardRate.length;
    }

    /**
     * Example in days D: this ends at 5D with 2 entries, so it starts at 3D; the other ends at 7D
     * with 3 entries, starting at 4D. The merged range is 3D to 7D, giving 4 slots. This run is
     * copied at offset 0 and the other at offset 1, so the other's values win on the overlapping
     * slot, and any gap stays 0.
     */
    public void add(StandardRate standardRate) {
        long start;
        long end;
        int[] newRates;
        // An incoming run with no positive end is ignored, leaving this object unchanged.
        if (standardRate.endTimestamp <= 0) {
            return;
        }

        // An empty run with no end takes the incoming span as its starting range instead of its
        // own.
        if (endTimestamp <= 0 && (this.standardRate == null || this.standardRate.length == 0)) {
            start = standardRate.getStartTimestamp();
            end = standardRate.endTimestamp;
        } else {
            start = getStartTimestamp();
            end  = endTimestamp;
        }

        if (start > standardRate.getStartTimestamp()) {
            start = standardRate.getStartTimestamp();
        }

        if (end < standardRate.endTimestamp) {
            end = standardRate.endTimestamp;
        }

        // Whole days only: spans must be multiples of 86400 seconds, or the division truncates and
        // the copies may not fit.
        newRates = new int[(int)((end - start) / SECONDS_OF_DAY)];

        if (this.standardRate != null && this.standardRate.length > 0) {
            System.arraycopy(this.standardRate, 0, newRates, (int)((getStartTimestamp() - start) / SECONDS_OF_DAY), this.standardRate.length);
        }

        if (standardRate.standardRate != null && standardRate.standardRate.length > 0) {
            System.arraycopy(standardRate.standardRate, 0, newRates, (int)((standardRate.getStartTimestamp() - start) / SECONDS_OF_DAY), standardRate.standardRate.length);
        }

        this.standardRate = newRates;
        this.endTimestamp = end;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("key", MY_KEY);
        values.put("value_int", getEndTimestamp());
        // The text has the form "[1, 2, 3]", which read parses back through
        // ArrayUtils.parseIntArray.
        values.put("value_string", Arrays.toString(getStandardRate()));
        LogUtils.logDebug("StandardRate", "writeTo  :" + Arrays.toString(getStandardRate()));

        values.put("userId", this.userId);
    }

    @Override
    public void read(Cursor cursor) {
        // userId is not restored here; only the end time and the rates come back from the row.
        String valueString = cursor.getString(cursor.getColumnIndex("value_string"));
        setEndTimestamp(cursor.getLong(cursor.getColumnIndex("value_int")));
        setStandardRate(ArrayUtils.parseIntArray(valueString));
    }

}
