/*
 * One standard heart-rate value for a user on a date, kept in stepRate, that can be written to and
 * read back from a database row. writeTo and read use the same three columns, userId, stepRate and
 * date, so a row written by one is restored by the other. The date string is stored exactly as
 * given, with no normalization.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

/**
 *  心率标准值
 **/
public class DownloadStandardRate implements DBItem {

    public String date;
    /**
     * 心率
     */
    public int stepRate;

    public String userId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStepRate() {
        return stepRate;
    }

    public void setStepRate(int stepRate) {
        this.stepRate = stepRate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("userId", getUserId());
        values.put("stepRate", getStepRate());
        values.put("date", getDate());
    }

    @Override
    public void read(Cursor cursor) {
        // Expects the cursor to be positioned on a row that has all three columns written by
        // writeTo.
        setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        setStepRate(cursor.getInt(cursor.getColumnIndex("stepRate")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
    }

    @Override
    public String toString() {
        return "DownloadStandardRate{" +
                "date='" + date + '\'' +
                ", stepRate=" + stepRate +
                ", userId='" + userId + '\'' +
                '}';
    }
}
