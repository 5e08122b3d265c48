/*
 * Splits a little-endian byte range into 8-byte swim lap records and returns them in input order.
 * Each record holds three unsigned 16-bit fields (speed, duration, strokes) and two unsigned bytes
 * (calories, pose).
 */
package com.yf.lib.sport.parse.activity;

import com.yf.lib.sport.entities.sport.SwimLapEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class SwimLapParser {
    public static List<SwimLapEntity> parseSwimLaps(byte[] array, int offset, int length) {
        ByteBuffer bb = ByteBuffer.wrap(array, offset, length);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        List<SwimLapEntity> laps = new ArrayList<>();
        // A trailing fragment shorter than 8 bytes is ignored, and an empty range yields an empty
        // list.
        while (bb.remaining() >= 8) {
            SwimLapEntity swimLap = new SwimLapEntity();
            int speed = bb.getShort() & 0xFFFF;
            swimLap.setLapSpeedInSecondPer100m(speed);
            int duration = bb.getShort() & 0xFFFF;
            swimLap.setDurationInSecond(duration);
            int strokes = bb.getShort() & 0xFFFF;
            swimLap.setStrokes(strokes);
            int calorie = bb.get() & 0xFF;
            swimLap.setCalorieInKCal(calorie);
            int swimlapOptional = bb.get() & 0xFF;
            swimLap.setPoseType(swimlapOptional);
            laps.add(swimLap);
        }

        return laps;
    }
}
