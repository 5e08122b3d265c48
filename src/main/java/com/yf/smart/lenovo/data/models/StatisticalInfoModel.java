/*
 * Maps one statistics row to and from the database. read copies the twelve columns of the cursor's
 * current row into the fields. writeTo puts the same twelve fields back under the same TableKey
 * names, so a row that is read and written again keeps every column. Setters fill a fresh record
 * before it is written, and getters exist only for the counters and the date. Counts are kept as
 * text, so any arithmetic on them needs parsing first, and the caller must handle a null or
 * unparsable count.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.TableKey;

/**
 * One day's usage counters and phone/device details, a row of the root table_basic_statistics.
 * Every value is text; the fields carry the column constants' names.
 */
public class StatisticalInfoModel implements DBItem {

    /**
     * Each field is stored under the TableKey constant of the same name. Changing read or writeTo
     * for one field without the other would break the round trip between them.
     */
    private String PHONE_MODEL;
    private String PHONE_NUM;
    private String PHONE_SYSTEM_VERSION;
    private String DEVICE_ID;
    private String APP_VERSION;
    private String DEVICE_FIRME_VERSION;
    /**
     * The four counters below are text, e.g. "3" connections. Incrementing one means parsing the
     * string, adding and writing the new string back.
     */
    private String DEVICE_CONNCTED_TIMES;
    private String DEVICE_DISCONNECTED_TIMES;
    private String PUSH_MSG_NUM;
    private String SYNC_DATA_NUM;
    /**
     * IS_SUBMIT is text as well, so its values are whatever strings the writers put in; it goes
     * through read and writeTo like every other column.
     */
    private String HAPPEN_DATE;
    private String IS_SUBMIT;

    public void setPHONE_MODEL(String phone_model) {
        this.PHONE_MODEL = phone_model;
    }

    public void setPHONE_NUM(String phone_num) {
        this.PHONE_NUM = phone_num;
    }

    public void setPHONE_SYSTEM_VERSION(String phone_system_version) {
        this.PHONE_SYSTEM_VERSION = phone_system_version;
    }

    public void setDEVICE_ID(String device_id) {
        this.DEVICE_ID = device_id;
    }

    public void setAPP_VERSION(String app_version) {
        this.APP_VERSION = app_version;
    }

    public void setDEVICE_FIRME_VERSION(String device_firme_version) {
        this.DEVICE_FIRME_VERSION = device_firme_version;
    }

    public String getDEVICE_CONNCTED_TIMES() {
        return DEVICE_CONNCTED_TIMES;
    }

    public void setDEVICE_CONNCTED_TIMES(String device_conncted_times) {
        this.DEVICE_CONNCTED_TIMES = device_conncted_times;
    }

    public String getDEVICE_DISCONNECTED_TIMES() {
        return DEVICE_DISCONNECTED_TIMES;
    }

    public void setDEVICE_DISCONNECTED_TIMES(String device_disconnected_times) {
        this.DEVICE_DISCONNECTED_TIMES = device_disconnected_times;
    }

    public String getPUSH_MSG_NUM() {
        return PUSH_MSG_NUM;
    }

    public void setPUSH_MSG_NUM(String push_msg_num) {
        this.PUSH_MSG_NUM = push_msg_num;
    }

    public String getSYNC_DATA_NUM() {
        return SYNC_DATA_NUM;
    }

    public void setSYNC_DATA_NUM(String sync_data_num) {
        this.SYNC_DATA_NUM = sync_data_num;
    }

    public String getHAPPEN_DATE() {
        return HAPPEN_DATE;
    }

    public void setHAPPEN_DATE(String happen_date) {
        this.HAPPEN_DATE = happen_date;
    }

    public void setIS_SUBMIT(String is_submit) {
        this.IS_SUBMIT = is_submit;
    }

    /**
     * Reads the row the cursor is positioned on. The cursor must already be moved to a row and
     * must contain all twelve columns, since getColumnIndex yields -1 for a column that is not
     * there.
     */
    @Override
    public void read(Cursor cursor) {
        PHONE_MODEL = cursor.getString(cursor.getColumnIndex(TableKey.PHONE_MODEL));
        PHONE_NUM = cursor.getString(cursor.getColumnIndex(TableKey.PHONE_NUM));
        PHONE_SYSTEM_VERSION = cursor.getString(cursor.getColumnIndex(TableKey.PHONE_SYSTEM_VERSION));
        DEVICE_ID = cursor.getString(cursor.getColumnIndex(TableKey.DEVICE_ID));
        APP_VERSION = cursor.getString(cursor.getColumnIndex(TableKey.APP_VERSION));
        DEVICE_FIRME_VERSION = cursor.getString(cursor.getColumnIndex(TableKey.DEVICE_FIRME_VERSION));
        DEVICE_CONNCTED_TIMES = cursor.getString(cursor.getColumnIndex(TableKey.DEVICE_CONNCTED_TIMES));
        DEVICE_DISCONNECTED_TIMES = cursor.getString(cursor.getColumnIndex(TableKey.DEVICE_DISCONNECTED_TIMES));
        PUSH_MSG_NUM = cursor.getString(cursor.getColumnIndex(TableKey.PUSH_MSG_NUM));
        SYNC_DATA_NUM = cursor.getString(cursor.getColumnIndex(TableKey.SYNC_DATA_NUM));
        HAPPEN_DATE = cursor.getString(cursor.getColumnIndex(TableKey.HAPPEN_DATE));
        IS_SUBMIT = cursor.getString(cursor.getColumnIndex(TableKey.IS_SUBMIT));
    }

    /**
     * Adds all twelve columns to values and overwrites any entries already under those keys.
     * Fields never set are put as null, so an insert stores NULL for them.
     */
    @Override
    public void writeTo(ContentValues values) {
        values.put(TableKey.PHONE_MODEL, this.PHONE_MODEL);
        values.put(TableKey.PHONE_NUM, this.PHONE_NUM);
        values.put(TableKey.PHONE_SYSTEM_VERSION, this.PHONE_SYSTEM_VERSION);
        values.put(TableKey.DEVICE_ID, this.DEVICE_ID);
        values.put(TableKey.APP_VERSION, this.APP_VERSION);
        values.put(TableKey.DEVICE_FIRME_VERSION, this.DEVICE_FIRME_VERSION);
        values.put(TableKey.DEVICE_CONNCTED_TIMES, this.DEVICE_CONNCTED_TIMES);
        values.put(TableKey.DEVICE_DISCONNECTED_TIMES, this.DEVICE_DISCONNECTED_TIMES);
        values.put(TableKey.PUSH_MSG_NUM, this.PUSH_MSG_NUM);
        values.put(TableKey.SYNC_DATA_NUM, this.SYNC_DATA_NUM);
        values.put(TableKey.HAPPEN_DATE, this.HAPPEN_DATE);
        values.put(TableKey.IS_SUBMIT, this.IS_SUBMIT);
    }
}
