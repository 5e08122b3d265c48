/*
 * Turns the raw sections of a W4ParserResultBuffer into typed lists. Each present section is
 * wrapped little-endian and read record by record until exhausted, with each record's constructor
 * consuming its own bytes. Labels are read first because the sleep, lap-speed and swim sections
 * attach to the label whose timestampInSecond equals their own. Details with no matching label are
 * read and dropped. Minutes, heart rates, days, timezone records and segment times are kept as
 * separate lists.
 */
package com.yf.lib.w4.sport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class W4ParseResult {
    /**
     * Set to the buffer's lastStatus array itself, not a copy; it stays null when the buffer has
     * none.
     */
    public byte[] status;

    public List<W4Label> labels = new ArrayList<>();

    public List<W4Minute> minutes = new ArrayList<>();

    public List<W4HeartRate> heartRates = new ArrayList<>();

    public List<W4WeLoopDay> w4WeLoopDays = new ArrayList<>();
    public List<W4TimezoneRecord> w4TimezoneRecords = new ArrayList<>();

    public List<W4SportSegmentTime> w4SportSegmentTimes = new ArrayList<W4SportSegmentTime>();


    /**
     * A null buffer leaves every list empty and status null, and any null section is skipped.
     */
    W4ParseResult(W4ParserResultBuffer buf) {
        if (buf == null) {
            return;
        }
        if (buf.lastStatus != null) {
            status = buf.lastStatus;
        }
        if (buf.label!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.label);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                labels.add(new W4Label(reader));
            }
        }

        if (buf.minuteData!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.minuteData);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                // The section must hold whole 30-byte records; a shorter tail makes W4Minute throw
                // BufferUnderflowException.
                minutes.add(new W4Minute(reader));
            }
        }

        // Sleeps and curve items live only in these local lists, so anything not attached to a
        // label below is dropped.
        final List<W4Sleep> sleeps = new ArrayList<>();
        if (buf.sleep!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.sleep);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                sleeps.add(new W4Sleep(reader));
            }
        }

        final List<W4SleepCurveTimestampItem> sleepCurveTimestampItems = new ArrayList<>();
        if (buf.sleepCurve!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.sleepCurve);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                sleepCurveTimestampItems.add(new W4SleepCurveTimestampItem(reader));
            }
        }
        //sleep curve
        for (W4Sleep sleep : sleeps) {
            // Only the first label with an equal timestamp gets the sleep; the break after it ends
            // the label search.
            for (W4Label label : labels) {
                if (label.timestampInSecond != sleep.timestampInSecond) {
                    continue;
                }
                label.w4Sleep = sleep;

                sleep.curve = new ArrayList<>();
                for (W4SleepCurveTimestampItem curveTimestampItem : sleepCurveTimestampItems) {
                    // Keeps curve items inside the label's span, start inclusive and end
                    // exclusive. For a label at 1000 lasting 3600, an item at 1600 gets
                    // offsetInMinute 10 and one at 4600 is skipped.
                    if (curveTimestampItem.timestamp < label.timestampInSecond) {
                        continue;
                    }
                    if (curveTimestampItem.timestamp >= label.timestampInSecond + label.lengthInSecond) {
                        continue;
                    }

                    W4SleepCurveItem item = new W4SleepCurveItem();
                    sleep.curve.add(item);
                    item.sleepType = curveTimestampItem.sleepType;
                    item.lengthInMinute = curveTimestampItem.length;
                    item.offsetInMinute = (short) ((curveTimestampItem.timestamp - label.timestampInSecond) / 60L);
                }
                break;
            }
        }

        if (buf.heartRate!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.heartRate);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                heartRates.add(new W4HeartRate(reader));
            }
        }

        if (buf.lapSpeed!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.lapSpeed);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            W4Label label = null;
            while (reader.hasRemaining()) {
                // Each lap-speed record starts with the 8-byte timestamp of its label, followed by
                // the W4LapSpeed body.
                long timestamp = reader.getLong();

                // The last matched label is reused while timestamps repeat. When the timestamp
                // changes, the search starts over and the match gets a fresh list, so records for
                // one label must be contiguous or earlier ones are replaced.
                if (label == null || timestamp != label.timestampInSecond) {
                    label = null;
                    for (W4Label label1 : labels) {
                        if (label1.timestampInSecond == timestamp) {
                            label1.lapSpeeds = new ArrayList<>();
                            label = label1;
                            break;
                        }
                    }
                }

                // The body is read even when no label matched, which keeps the reader aligned on
                // the next record.
                W4LapSpeed lapSpeed = new W4LapSpeed(reader);
                if (label != null) {
                    label.lapSpeeds.add(lapSpeed);
                }
            }
        }

        if (buf.weloopDayInfo!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.weloopDayInfo);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                w4WeLoopDays.add(new W4WeLoopDay(reader));
            }
        }

        if (buf.timezoneRecord!=null){
            ByteBuffer reader = ByteBuffer.wrap(buf.timezoneRecord);
            reader.order(ByteOrder.LITTLE_ENDIAN);

            while (reader.hasRemaining()) {
                w4TimezoneRecords.add(new W4TimezoneRecord(reader));
            }
        }
        if (buf.swimSummaryInfo!=null){
            parseSwimSummaryInfo(buf.swimSummaryInfo);
        }
        if (buf.swimLapInfo!=null){
            parseSwimLapInfo(buf.swimLapInfo);
        }

        if (buf.sportSegmentTime!=null){
            parseSportSegmentTime(buf.sportSegmentTime);
        }
    }

    private void parseSportSegmentTime(byte[] sportSegmentTime) {
        ByteBuffer buf = ByteBuffer.wrap(sportSegmentTime);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        while (buf.hasRemaining()){
            W4SportSegmentTime w4SportSegmentTime=new W4SportSegmentTime(buf);
            w4SportSegmentTimes.add(w4SportSegmentTime);
        }
    }

    private void parseSwimSummaryInfo(byte[] buffer) {
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        W4Label label = null;

        while (buf.hasRemaining()) {
            final W4SwimSummaryInfo w4SwimSummaryInfo = new W4SwimSummaryInfo(buf);

            // Uses the same caching as lap speeds. A later summary with the same timestamp
            // overwrites the label's pool length, pose type and summary.
            if (label == null || w4SwimSummaryInfo.timestampInSecond != label.timestampInSecond) {
                label = null;
                for (W4Label label1 : labels) {
                    if (label1.timestampInSecond == w4SwimSummaryInfo.timestampInSecond) {
                        label = label1;
                        break;
                    }
                }
            }
            if (label != null ) {
                label.poolLengthInMetre = w4SwimSummaryInfo.poolLengthInMetre;
                label.poseType = w4SwimSummaryInfo.poseType;
                label.w4SwimSummaryInfo = w4SwimSummaryInfo;
            }
        }
    }
    private void parseSwimLapInfo(byte[] buffer) {
        ByteBuffer buf = ByteBuffer.wrap(buffer);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        W4Label label = null;

        while (buf.hasRemaining()) {
            // Records pair an 8-byte label timestamp with a W4SwimLapInfo body and are grouped as
            // for lap speeds. The body is consumed even when no label matches.
            long labelTimestampInSecond = buf.getLong();

            if (label == null || labelTimestampInSecond != label.timestampInSecond) {
                label = null;
                for (W4Label label1 : labels) {
                    if (label1.timestampInSecond == labelTimestampInSecond) {
                        label = label1;
                        label.w4SwimLapInfos = new ArrayList<>();
                        break;
                    }
                }
            }
            W4SwimLapInfo swimLapInfo = new W4SwimLapInfo(buf);
            if (label != null ) {
                label.w4SwimLapInfos.add(swimLapInfo);
            }

        }
    }

    /**
     * Intermediate sleep-curve record of 11 bytes: an 8-byte start timestamp, a 2-byte length
     * copied into lengthInMinute, and a 1-byte sleep type.
     */
    private static class W4SleepCurveTimestampItem {
        public static final int BYTE_COUNT = 11;
        public long timestamp;
        public short length;
        public byte sleepType;

        public W4SleepCurveTimestampItem(ByteBuffer reader) {
            timestamp = reader.getLong();
            length = reader.getShort();
            sleepType = reader.get();
        }

        public void writeTo(ByteBuffer writer) {
            writer.putLong(timestamp);
            writer.putShort(length);
            writer.put(sleepType);
        }
    }
}
