/*
 * Describes one downloadable watch face (server id, number, name, author, class, download count,
 * creation time, and image and binary paths) and maps it to and from a database row through
 * DBItem. writeTo stores the full URLs instead of the relative paths and adds a firmware_type
 * column supplied by the abstract getFirmWareType, so each concrete subclass tags its rows with
 * one device type. read restores every column writeTo stores except firmware_type, which the
 * subclass already fixes. A face read back therefore has its full URLs set, while its relative
 * paths and createTime keep their earlier values.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.IsGson;

//跟手环相关的表盘信息结构
public abstract class WatchFaceForXH extends IsGson implements DBItem {
    /**
     * Stored in and read from the server_id column.
     */
    private int id;
    private int downCount;
    private String watchName;
	private String author;
	private String watchNo;
	private String watchClass;
    /**
     * Relative image and file paths; only their full-URL counterparts below are written to the
     * database.
     */
    private String smallImg;
	private String watchFaceUrl;
	private String masterImg;
	private String createTime;
	/**
	 * Full URLs are stored as follows: masterImgFullUrl goes to upload_url, smallImgFullUrl to
	 * img_url and watchFaceFullUrl to bin_url.
	 */
	private String masterImgFullUrl;
	private String smallImgFullUrl;
	private String watchFaceFullUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public String getWatchName() {
        return watchName;
    }

    public void setWatchName(String watchName) {
        this.watchName = watchName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getWatchNo() {
        return watchNo;
    }

    public void setWatchNo(String watchNo) {
        this.watchNo = watchNo;
    }

    public String getWatchClass() {
        return watchClass;
    }

    public void setWatchClass(String watchClass) {
        this.watchClass = watchClass;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getWatchFaceUrl() {
        return watchFaceUrl;
    }

    public void setWatchFaceUrl(String watchFaceUrl) {
        this.watchFaceUrl = watchFaceUrl;
    }

    public String getMasterImg() {
        return masterImg;
    }

    public void setMasterImg(String masterImg) {
        this.masterImg = masterImg;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getMasterImgFullUrl() {
        return masterImgFullUrl;
    }

    public String getSmallImgFullUrl() {
        return smallImgFullUrl;
    }

    public String getWatchFaceFullUrl() {
        return watchFaceFullUrl;
    }

    public void setMasterImgFullUrl(String masterImgFullUrl) {
        this.masterImgFullUrl = masterImgFullUrl;
    }

    public void setSmallImgFullUrl(String smallImgFullUrl) {
        this.smallImgFullUrl = smallImgFullUrl;
    }

    public void setWatchFaceFullUrl(String watchFaceFullUrl) {
        this.watchFaceFullUrl = watchFaceFullUrl;
    }


    @Override
    public void writeTo(android.content.ContentValues values) {
        values.put("no", getWatchNo());
        values.put("name", getWatchName());
        values.put("authors", getAuthor());
        values.put("download_count",getDownCount());
        values.put("bin_url",getWatchFaceFullUrl());
        values.put("img_url",getSmallImgFullUrl());
        values.put("server_id",getId());
        values.put("type",getWatchClass());
        values.put("upload_url",getMasterImgFullUrl());
        // Dispatches to the concrete subclass, so identical field values write a different
        // firmware_type depending on which subclass the instance is.
        values.put("firmware_type",getFirmWareType());
    }

    @Override
    public void read(android.database.Cursor cursor) {
        // Every column read here must be present in the cursor, because getColumnIndex returns -1
        // for a missing one.
        setWatchNo(cursor.getString(cursor.getColumnIndex("no")));
        setWatchName(cursor.getString(cursor.getColumnIndex("name")));
        setAuthor(cursor.getString(cursor.getColumnIndex("authors")));
        setDownCount(cursor.getInt(cursor.getColumnIndex("download_count")));
        setWatchFaceFullUrl(cursor.getString(cursor.getColumnIndex("bin_url")));
        setId(cursor.getInt(cursor.getColumnIndex("server_id")));
        setWatchClass(cursor.getString(cursor.getColumnIndex("type")));
        setMasterImgFullUrl(cursor.getString(cursor.getColumnIndex("upload_url")));
        setSmallImgFullUrl(cursor.getString(cursor.getColumnIndex("img_url")));
    }

    /**
     * Supplies the firmware_type column value; each shown subclass returns the type of one
     * WatchFaceType constant.
     */
    protected abstract String getFirmWareType();

}
