/*
 * Decodes one little-endian swim activity record from a byte-array slice into an ActivityEntity.
 * It reads 19 bytes in order: a version byte, an 8-byte start time, four unsigned 16-bit fields, a
 * pool-length byte, and a byte that holds the length unit flag and the pose type.
 */
package com.yf.lib.sport.parse.activity;

import android.util.Log;

import com.yf.lib.sport.entities.daily.ActivityEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ActivityParser {
    public static ActivityEntity parseActivity(byte[] array, int offset, int length) {
        ByteBuffer bb = ByteBuffer.wrap(array, offset, length);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        ActivityEntity activity = new ActivityEntity();
        byte version = bb.get();
        activity.setVersion(version);
        activity.setStartTimestampInSecond(bb.getLong());
        // The end time is the start plus an unsigned 16-bit duration, so 0xFFFF reads as 65535
        // seconds, not -1.
        activity.setEndTimestampInSecond(activity.getStartTimestampInSecond() + (bb.getShort() & 0xFFFF));
        // The stored value is scaled by 1000, so 250 becomes 250000.
        activity.setCalorieInSmallCal((bb.getShort() & 0xFFFF) * 1000);
        activity.setPaceInsSecondPerKm(bb.getShort() & 0xFFFF);
        activity.setStepCount(bb.getShort() & 0xFFFF);

        int poolLength = bb.get() & 0xFF;
        int swimData = bb.get() & 0xFF;
        // When the top bit is 1, the pool length byte is in feet; the low nibble read below is the
        // pose type.
        int poolLengthUnitType = swimData >>> 7;
        float distanceInMeter = 0;
        if (poolLengthUnitType == 1) {
            activity.setPoolLengthInFt(true);
            activity.setPoolLengthInMeter(poolLength * 0.3048F);

            // Distance is pool length times the count stored as step count. For example, 25 ft
            // over 40 gives 25 * 0.3048 * 40 = 304.8 m.
            distanceInMeter = distanceFromFeet(poolLength, activity.getStepCount());
        } else {
            activity.setPoolLengthInMeter(poolLength);
            distanceInMeter = activity.getPoolLengthInMeter() * activity.getStepCount();
        }
        activity.setDistanceInMeter(distanceInMeter);
        int poseType = swimData & 0x0F;
        activity.setPoseType(poseType);

        Log.i("ItemActivityPackage", "ItemActivityPackage,  swim pose type = " + activity.getPoseType());
        return activity;
    }

    public static float distanceFromFeet(int pool, int steps) {
        float distanceInMeter = 0;
        distanceInMeter = pool * 0.3048F * steps;
        return distanceInMeter;
    }
}
