/*
 * Holds one activity label: a span of time with its mode, step, calorie and distance totals, plus
 * optional detail attached later. The ByteBuffer constructor reads the fixed part of a label
 * record. W4ParseResult then fills w4Sleep, lapSpeeds, the swim fields, pool length and pose type
 * by matching their timestamps to timestampInSecond. The Mode constants name values of the mode
 * field.
 */
package com.yf.lib.w4.sport;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.List;

public class W4Label implements Serializable {
    public long timestampInSecond;
    public int lengthInSecond;
    public int weloopDayInYyyyMmDd;
    public byte startTimezoneIn15Minutes;
    public byte endTimezoneIn15Minutes;
    public short mode;
    public int step;
    public int calorieInSmall;
    public int distanceInMeter;
    public String uuid;
    public W4Sleep w4Sleep;
    public List<W4LapSpeed> lapSpeeds;
    public W4SwimSummaryInfo w4SwimSummaryInfo;
    public List<W4SwimLapInfo> w4SwimLapInfos;
    public int poolLengthInMetre;
    public int poseType;

    public W4Label() {
    }

    /**
     * Reads 32 bytes of fields in this order, which differs from the field declarations because
     * the day comes last. The caller sets the byte order. uuid is not set here.
     */
    public W4Label(ByteBuffer reader) {
        timestampInSecond = reader.getLong();
        lengthInSecond = reader.getInt();
        startTimezoneIn15Minutes = reader.get();
        endTimezoneIn15Minutes = reader.get();
        mode = reader.getShort();
        step = reader.getInt();
        calorieInSmall = reader.getInt();
        // The raw value is divided by 100 with integer division, so 12345 becomes 123 and the
        // remainder is dropped.
        distanceInMeter = reader.getInt() / 100;

        weloopDayInYyyyMmDd = reader.getInt();

        // Skips five slots of W4Parser.BYTE_COUNT_OF_POINTER bytes each, so every call leaves the
        // reader at the start of the next label.
        reader.position(reader.position() + W4Parser.BYTE_COUNT_OF_POINTER * 5);
    }

    @Override
    public String toString() {
        return "W4Label{" +
                "timestampInSecond=" + timestampInSecond +
                ", lengthInSecond=" + lengthInSecond +
                ", weloopDayInYyyyMmDd=" + weloopDayInYyyyMmDd +
                ", startTimezoneIn15Minutes=" + startTimezoneIn15Minutes +
                ", endTimezoneIn15Minutes=" + endTimezoneIn15Minutes +
                ", mode=" + mode +
                ", step=" + step +
                ", calorieInSmall=" + calorieInSmall +
                ", distanceInMeter=" + distanceInMeter +
                ", uuid='" + uuid + '\'' +
                ", w4Sleep=" + w4Sleep +
                ", lapSpeeds=" + lapSpeeds +
                ", w4SwimLapInfos=" + w4SwimLapInfos +
                ", poolLengthInMetre=" + poolLengthInMetre +
                ", poseType=" + poseType +
                '}';
    }

    public static class Mode {
        public static final short takeOff = 1;
        public static final short sleep = 2;
        public static final short walk = 3;
        public static final short run = 4;
        public static final short lightExercise = 5;
        public static final short exercise = 6;
        public static final short fastWalk = 7;
        public static final short runTraining = 8;
        public static final short riding = 9;
        public static final short swimming = 10;
    }
}
