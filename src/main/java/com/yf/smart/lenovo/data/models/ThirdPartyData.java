/*
 * Holds one third-party login binding (an open id, its type and a sync time) and maps it to and
 * from a database row through the DBItem writeTo/read pair, using the columns OPEN_ID, AUTH_TYPE
 * and SYNC_TIME.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

public class ThirdPartyData implements DBItem {
    private String mOpenId;
    private String mOpenType;
    private int mSyncTime;

    public ThirdPartyData() {

    }

    public ThirdPartyData(String openId, String openType, int syncTime) {
        mOpenId = openId;
        mOpenType = openType;
        mSyncTime = syncTime;
    }

    @Override
    public void writeTo(ContentValues values) {
        // These column keys must match the ones read back in read(); the open type is stored under
        // AUTH_TYPE.
        values.put("OPEN_ID", mOpenId);
        values.put("AUTH_TYPE", mOpenType);
        values.put("SYNC_TIME", mSyncTime);
    }

    @Override
    public void read(Cursor cursor) {
        // getColumnIndex yields -1 when the cursor lacks a column, so the query must select all
        // three columns.
        setOpenId(cursor.getString(cursor.getColumnIndex("OPEN_ID")));
        setOpenType(cursor.getString(cursor.getColumnIndex("AUTH_TYPE")));
        setSyncTime(cursor.getInt(cursor.getColumnIndex("SYNC_TIME")));

    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenType() {
        return mOpenType;
    }

    public void setOpenType(String openType) {
        mOpenType = openType;
    }

    public long getSyncTime() {
        return mSyncTime;
    }

    public void setSyncTime(int syncTime) {
        mSyncTime = syncTime;
    }
}
