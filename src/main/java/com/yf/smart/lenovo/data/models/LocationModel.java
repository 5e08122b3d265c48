/*
 * Represents one location sample within a segment. set records the segment and timestamp and packs
 * time, latitude, longitude, altitude, speed and displacement into a 24-byte little-endian block
 * of fixed-point ints. writeTo and read move the segment, timestamp, block and submit flag to and
 * from columns, with the block kept as a blob. The id is only read back, never written, so the
 * table supplies it.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class LocationModel implements DBItem {
    private static final String TAG = "LocationModel";
    /**
     * Cached result of getTimestamp2015; 0 means it has not been computed yet.
     */
    private static long TIMESTAMP_2015 = 0L;
    private static final double MULTIPLE = 10000;
    /**
     * Latitude and longitude are scaled by 10,000,000 and the other measures by 10,000, so
     * latitude 1.5 becomes 15000000.
     */
    private static final double LON_LAT_MULTIPLE = MULTIPLE * 1000.0;
    private long locationSeg;
    private long timestamp;
    private boolean isSubmit;
    private int id;
    private byte[] block;


    public long getLocationSeg() {
        return locationSeg;
    }

    public byte[] getBlock() {
        return block;
    }

    public boolean getIsSubmit() {
        return this.isSubmit;
    }

    public void setIsSubmit(boolean isSubmit) {
        this.isSubmit = isSubmit;
    }


    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the segment and timestamp are also kept as fields; the coordinates and measures survive
     * only inside the block.
     */
    public void set(long segment, long timeStamp, double latitude, double longitude, double altitude, float Bps, float displacementInMeter) {
        this.locationSeg = segment;
        this.timestamp = timeStamp;


        // Six ints of four bytes each fill exactly 24 bytes, in this order: time offset, latitude,
        // longitude, altitude, speed, displacement.
        ByteBuffer buffer = ByteBuffer.allocate(24);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // getTimestamp2015 is in seconds, so timeStamp must be in seconds too; the difference is
        // cast to int.
        buffer.putInt((int) (timeStamp - getTimestamp2015()));
        // At the extremes, 90 times 10,000,000 and 180 times 10,000,000 both still fit in an int;
        // the casts drop any fraction, rounding toward zero.
        buffer.putInt((int) (latitude * LON_LAT_MULTIPLE));
        buffer.putInt((int) (longitude * LON_LAT_MULTIPLE));
        buffer.putInt((int) (altitude * MULTIPLE));
        buffer.putInt((int) (Bps * MULTIPLE));
        buffer.putInt((int) (displacementInMeter * MULTIPLE));
        this.block = buffer.array();
    }

    /**
     * Parses a fixed moment in GMT+8 once and caches it as epoch seconds; if parsing fails the
     * cache stays 0 and the next call tries again.
     */
    public static long getTimestamp2015() {
        if (TIMESTAMP_2015 == 0){
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                TIMESTAMP_2015 = format.parse("2015-01-01 00:00:00").getTime() / 1000L ;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return TIMESTAMP_2015;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("location_seg", this.getLocationSeg());
        values.put("timestamp", this.getTimestamp());
        // The packed block goes to the column named location_speed.
        values.put("location_speed", this.getBlock());
        // The flag is stored as 1 or 0, and read treats only 1 as true.
        values.put("is_submit", this.getIsSubmit() ? 1 : 0);
    }

    @Override
    public void read(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("id"));
        this.locationSeg = cursor.getLong(cursor.getColumnIndex("location_seg"));
        this.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        this.block = cursor.getBlob(cursor.getColumnIndex("location_speed"));
        this.isSubmit = cursor.getInt(cursor.getColumnIndex("is_submit")) == 1;
    }

}
