/*
 * Walks a little-endian stream of tagged records and rebuilds sport sessions, GPS tracks and
 * cadence series into a SportDataCollection. The low nibble of each first byte picks the handler.
 * Records are 8 bytes long (GPS delta, short frequency, unknown type), 16 bytes (GPS point,
 * frequency record) or 32 bytes (status). State carries from record to record: the last GPS point
 * is the base for the next delta, and later status and rate records update the collection's
 * current session and current frequency entities, so stream order matters.
 */
package com.yf.lib.sport.parse.sportdata;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.entities.sport.SportDataCollection;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.sport.entities.sport.SportStatusEntity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SportDataParser {
    /**
     * The loop checks for only 8 bytes per record. If a 16- or 32-byte record is cut short,
     * ByteBuffer throws BufferUnderflowException and no collection is returned.
     */
    public static SportDataCollection parseSportData(byte[] array, int offset, int length) {
        SportDataCollection sportDataCollection = new SportDataCollection();

        ByteBuffer bb = ByteBuffer.wrap(array, offset, length);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        GpsItemEntity previousGpsEntity = null;

        // A tail of fewer than 8 bytes is left unparsed.
        while (bb.remaining() >= 8) {
            // The whole byte is passed on because its high nibble holds speed bits for GPS
            // records, or the cadence type and continuation flag for frequency records.
            byte first = bb.get();

            int type = first & 0x0F;
            if (type == 0) {
                previousGpsEntity = parseGpsPoint(first, bb);
                sportDataCollection.getGpsItemEntities().add(previousGpsEntity);
            } else if (type == 1) {
                // Deltas chain: each decoded point becomes the base for the next. The first type 1
                // record must come after a type 0 record in the same call, since previousGpsEntity
                // starts as null.
                previousGpsEntity = parseGpsDelta(previousGpsEntity, first, bb);
                sportDataCollection.getGpsItemEntities().add(previousGpsEntity);
            } else if (type == 2) {
                parseFrequencyShort(sportDataCollection, first, bb);
            } else if (type == 3) {
                parseFrequencyRecord(sportDataCollection, first, bb);
            } else if (type == 4) {
                parseStatus(sportDataCollection, bb);
            } else {
                // Unknown types are skipped as 8-byte records: the type byte plus 7 more bytes.
                byte[] unknown = new byte[7];
                bb.get(unknown);
            }

        }

        ((Buffer) bb).clear();
        return sportDataCollection;
    }

    /**
     * The byte after the type byte holds the sport type in its low nibble and the status in its
     * high nibble; for example, 0x31 gives sport type 1 and status 3. Every branch then consumes
     * 30 bytes, which keeps each status record at 32 bytes.
     */
    private static void parseStatus(SportDataCollection collection, ByteBuffer bb) {
        byte first = bb.get();
        int sportType = first & 0xF;
        int sportStatus = (first & 0xFF) >>> 4;

        if (sportStatus == 0) {// Start
            // A start replaces any current session, so a session that no saved stop has committed
            // is dropped.
            collection.setCurSportDataEntity(new SportDataEntity().init());
            SportDataEntity sport = collection.getCurSportDataEntity();
            ActivityEntity activity = sport.getActivityEntity();
            SportStatusEntity status = new SportStatusEntity();
            status.setTimestampInSecond(bb.getInt() + 1388534400L);
            status.setSportStatus(sportStatus);
            sport.getSportStatusEntities().add(status);
            activity.setMetricInch(bb.get() & 0xFF);
            activity.setStartTimezoneIn15Minutes(bb.get() & 0xFF);
            activity.setLapDistanceInCm(bb.getInt());
            activity.setStartTimestampInSecond(status.getTimestampInSecond());
            activity.setSportType(sportType);
            byte[] optional = new byte[20];
            bb.get(optional);
        } else {
            // Pause, resume, stop and activity summary
            SportDataEntity sport = collection.getCurSportDataEntity();
            // With no session started, the 30-byte body is skipped so the stream stays aligned.
            if (sport == null) {
                byte[] data = new byte[30];
                bb.get(data);
            } else {
                ActivityEntity activity = sport.getActivityEntity();
                if (sportStatus == 3/*Stop*/) {
                    SportStatusEntity status = new SportStatusEntity();
                    status.setTimestampInSecond(bb.getInt() + 1388534400L);
                    status.setSportStatus(sportStatus);

                    // A value of 1 commits the session with its end time and stop status; any
                    // other value discards it. After a saved stop the session stays current, so
                    // later lap or summary records still update the committed entity until the
                    // next start.
                    int saved = bb.get() & 0xFF;
                    // save data
                    if (saved == 1) {
                        activity.setEndTimestampInSecond(status.getTimestampInSecond());
                        sport.getSportStatusEntities().add(status);
                        collection.getSportDataEntities().add(sport);

                    } else {
                        collection.setCurSportDataEntity(null);
                    }

                    byte[] optional = new byte[25];
                    bb.get(optional);
                } else if (sportStatus == 1/*Pause*/ || sportStatus == 2/*Resume*/) {
                    SportStatusEntity status = new SportStatusEntity();
                    status.setTimestampInSecond(bb.getInt() + 1388534400L);
                    status.setSportStatus(sportStatus);
                    sport.getSportStatusEntities().add(status);
                    byte[] optional = new byte[26];
                    bb.get(optional);
                } else if (sportStatus == 4/*Lap or Group split*/) {
                    // The lap layout depends on this record's sport type nibble, not on the type
                    // stored at start.
                    parseLapSpeeds(sportType, sport, bb);
                } else if (sportStatus == 5/* Activity summary*/) {
                    parseActivitySummary(sportType, activity, bb);
                } else {
                    byte[] unknownData = new byte[30];
                    bb.get(unknownData);
                }
            }

        }
    }

    /**
     * Reads an 18-byte common part and a 12-byte sport-specific part, 30 bytes in all. Distance
     * arrives in centimeters, so 123456 becomes 1234.56 m.
     */
    private static void parseActivitySummary(int sportType, ActivityEntity activity, ByteBuffer bb) {
        // common
        activity.setDistanceInMeter(bb.getInt() / 100.0f);
        activity.setSportDurationInSecond(bb.getInt());
        activity.setLapCount(bb.get() & 0xFF);
        activity.setCalorieInSmallCal(bb.getInt());
        activity.setAvgHeartRatePerMin(bb.get() & 0xFF);
        activity.setHrmVo2max(bb.getInt());

        //private
        if (sportType == 4/*BICYCLE*/) {
            activity.setAvgCadence(bb.get() & 0xFF);
            activity.setAvgPower(bb.getShort() & 0xFFFF);
            activity.setElevationInMeter(bb.getShort() & 0xFFFF);
            activity.setDeclineInMeter(bb.getShort() & 0xFFFF);
            byte[] optional = new byte[5];
            bb.get(optional);
        } else if (sportType == 1/*RUNNING*/ || sportType == 0/*WALK*/) {
            activity.setAvgCadence(bb.get() & 0xFF);
            activity.setStepCount(bb.getInt());
            activity.setElevationInMeter(bb.getShort() & 0xFFFF);
            activity.setDeclineInMeter(bb.getShort() & 0xFFFF);
            byte[] optional = new byte[3];
            bb.get(optional);
        } else if (sportType == 3/*SWIMMING*/ || sportType == 2/*POOL_SWIMMING*/) {
            activity.setStrokeCount(bb.getInt());
            byte[] optional = new byte[8];
            bb.get(optional);
        } else {
            bb.get(new byte[12]);
        }

    }

    /**
     * Thirteen common bytes plus 17 sport-specific bytes make 30, and each branch pads with
     * skipped bytes to reach 17. Laps are appended to the session in arrival order.
     */
    private static void parseLapSpeeds(int sportType, SportDataEntity sportDataEntity, ByteBuffer bb) {
        LapSpeedEntity speed = new LapSpeedEntity();
        speed.setRecordUtc(bb.getInt() + 1388534400L);
        speed.setIndex(bb.get() & 0xFF);
        speed.setDurationInSecond(bb.getInt());
        speed.setDistanceInCm(bb.getInt());

        // Special data depend on sport type.
        if (sportType == 4/*BICYCLE*/) {
            speed.setCalorieInCal(bb.getInt());
            speed.setAvgCadence(bb.get() & 0xFF);
            speed.setAvgHeartRate(bb.get() & 0xFF);
            speed.setAvgPower(bb.getShort() & 0xFFFF);
            byte[] optional = new byte[9];
            bb.get(optional);
        } else if (sportType == 1/*RUNNING*/ || sportType == 0/*WALK*/) {
            speed.setShakeCount(bb.getInt());
            speed.setCalorieInCal(bb.getInt());
            speed.setAvgCadence(bb.get() & 0xFF);
            speed.setAvgHeartRate(bb.get() & 0xFF);
            byte[] optional = new byte[7];
            bb.get(optional);
        } else if (sportType == 3/*SWIMMING*/ || sportType == 2/*POOL_SWIMMING*/) {
            speed.setPace(bb.getShort() & 0xFFFF);
            speed.setPoseType(bb.get() & 0xFF);
            speed.setShakeCount(bb.getShort() & 0xFFFF);
            speed.setCalorieInCal(bb.getInt());
            speed.setAvgHeartRate(bb.get() & 0xFF);
            byte[] optional = new byte[7];
            bb.get(optional);
        } else {
            bb.get(new byte[17]);
        }
        sportDataEntity.getLapSpeedEntities().add(speed);
    }

    /**
     * Returns the current entity for cadence types 0 to 3 and null for any other type; callers
     * then drop the continuation rates for that type.
     */
    private static FrequencyEntity getFrequencyByType(SportDataCollection sportDataCollection, int type) {
        if (type == 0/*HEART RATE*/) {
            return sportDataCollection.getCurDynamicHeartRate();
        } else if (type == 1/*STEP*/) {
            return sportDataCollection.getCurStepFrequency();
        } else if (type == 2/*STROKE*/) {
            return sportDataCollection.getCurStrokeFrequency();
        } else if (type == 3/*BICYCLE OR POWER*/) {
            return sportDataCollection.getCurBicycleFrequency();
        } else {
            return null;
        }
    }

    /**
     * Adds a newly timestamped series and makes it current, so later continuation records append
     * to it. An entity already in its list is neither added again nor made current.
     */
    private static void addFrequency(SportDataCollection sportDataCollection, FrequencyEntity frequencyEntity) {
        if (frequencyEntity == null) {
            return;
        }
        if (frequencyEntity.getCadenceType() == 0/*HEART RATE*/ && !sportDataCollection.getDynamicHeartRateEntities().contains(frequencyEntity)) {
            sportDataCollection.getDynamicHeartRateEntities().add(frequencyEntity);
            sportDataCollection.setCurDynamicHeartRate(frequencyEntity);
        } else if (frequencyEntity.getCadenceType() == 1/*STEP*/ && !sportDataCollection.getStepFrequencyEntities().contains(frequencyEntity)) {
            sportDataCollection.getStepFrequencyEntities().add(frequencyEntity);
            sportDataCollection.setCurStepFrequency(frequencyEntity);

        } else if (frequencyEntity.getCadenceType() == 2/*STROKE*/ && !sportDataCollection.getStrokeFrequencyEntities().contains(frequencyEntity)) {
            sportDataCollection.getStrokeFrequencyEntities().add(frequencyEntity);
            sportDataCollection.setCurStrokeFrequency(frequencyEntity);

        } else if (frequencyEntity.getCadenceType() == 3/*BICYCLE OR POWER*/ && !sportDataCollection.getBicycleFrequencyEntities().contains(frequencyEntity)) {
            sportDataCollection.getBicycleFrequencyEntities().add(frequencyEntity);
            sportDataCollection.setCurBicycleFrequency(frequencyEntity);
        }
    }

    private static void parseFrequencyRecord(SportDataCollection sportDataCollection, byte first, ByteBuffer bb) {
        // Masking with 0x7F clears the continuation bit, so the shift leaves bits 4 to 6, a
        // cadence type from 0 to 7.
        int type = 0x7F & first;
        int cadenceType = type >>> 4;
        int rateSize = bb.get() & 0xFF;

        // After the type and count bytes, the 14 remaining bytes are either a series header
        // (timestamp, interval, 9 padding bytes) or rate data.
        int continuousFlag = (first & 0xFF) >>> 7;
        if (continuousFlag == 0) {
            FrequencyEntity frequencyEntity = new FrequencyEntity();
            frequencyEntity.setCadenceType(cadenceType);
            frequencyEntity.setTimestampInSecond(bb.getInt() + 1388534400L);
            frequencyEntity.setIntervalInSecond(bb.get() & 0xFF);

            byte[] optional = new byte[9];
            bb.get(optional);

            addFrequency(sportDataCollection, frequencyEntity);
        } else {
            byte[] rateData = new byte[14];
            bb.get(rateData);

            // Only rateSize bytes are kept, capped at 14, and type 4 divides the count by 4. For
            // example, rateSize 20 keeps 14 bytes, or 5 for type 4.
            int validLen = rateSize;
            if (cadenceType == 4) {
                validLen = rateSize / 4;
            }
            validLen = Math.min(validLen, rateData.length);

            byte[] validRateData = new byte[validLen];
            System.arraycopy(rateData, 0, validRateData, 0, validLen);

            // Rates are appended to the current series of the same type through a fresh copy each
            // time. With no current series, the bytes are discarded.
            FrequencyEntity curFrequency = getFrequencyByType(sportDataCollection, cadenceType);
            if (curFrequency != null) {
                byte[] oldRates = curFrequency.getRates();
                if (oldRates != null) {
                    byte[] newRates = new byte[oldRates.length + validRateData.length];
                    System.arraycopy(oldRates, 0, newRates, 0, oldRates.length);
                    System.arraycopy(validRateData, 0, newRates, oldRates.length, validRateData.length);

                    curFrequency.setRates(newRates);
                } else {
                    curFrequency.setRates(validRateData);
                }
            }
        }
    }

    private static void parseFrequencyShort(SportDataCollection sportDataCollection, byte first, ByteBuffer bb) {
        int type = 0x7F & first;
        int cadenceType = type >>> 4;
        int continuousFlag = (first & 0xFF) >>> 7;
        // In this 8-byte form, the type byte is followed by either a header (timestamp, interval,
        // 2 padding bytes) or 7 rate bytes, all of which are kept.
        if (continuousFlag == 0) {
            FrequencyEntity frequencyEntity = new FrequencyEntity();
            frequencyEntity.setCadenceType(cadenceType);
            frequencyEntity.setTimestampInSecond(bb.getInt() + 1388534400L);
            frequencyEntity.setIntervalInSecond(bb.get() & 0xFF);

            byte[] optional = new byte[2];
            bb.get(optional);

            addFrequency(sportDataCollection, frequencyEntity);
        } else {
            byte[] rateData = new byte[7];
            bb.get(rateData);

            /**
             * The header byte holds the cadence type (0: heart rate, 1: step freq, 2: stroke freq, 3: bicycle freq.) in bits 4-6.
             * The top bit is the flag for timestamp: 0 for has timestamp; 1 for continue.
             */
            FrequencyEntity curFrequency = getFrequencyByType(sportDataCollection, cadenceType);
            if (curFrequency != null) {
                byte[] oldRates = curFrequency.getRates();
                if (oldRates != null) {
                    // Old rates come first, so three continuation records build a 21-byte series
                    // in arrival order.
                    byte[] newRates = new byte[oldRates.length + rateData.length];
                    System.arraycopy(oldRates, 0, newRates, 0, oldRates.length);
                    System.arraycopy(rateData, 0, newRates, oldRates.length, rateData.length);

                    curFrequency.setRates(newRates);
                } else {
                    curFrequency.setRates(rateData);
                }
            }
        }
    }

    /**
     * A 16-byte absolute fix: the speed comes from two bytes, followed by signed 32-bit longitude
     * and latitude in millionths of a degree, a signed 16-bit altitude and a 32-bit time. For
     * example, 31234567 becomes 31.234567 degrees.
     */
    private static GpsItemEntity parseGpsPoint(byte first, ByteBuffer bb) {
        float speed = decodeSpeed(first, bb.get());
        double lng = bb.getInt();
        double lat = bb.getInt();
        double alt = bb.getShort();
        long tsInSecond = bb.getInt() + 1388534400L;

        GpsItemEntity gpsItemEntity = new GpsItemEntity();

        gpsItemEntity.setTimestampInSecond(tsInSecond);
        gpsItemEntity.setLatitudeInDegree(lat / 1000000);
        gpsItemEntity.setLongitudeInDegree(lng / 1000000);
        gpsItemEntity.setAltitudeInMeter(alt);
        gpsItemEntity.setSpeedInMeterPerSecond(speed);

        return gpsItemEntity;
    }

    /**
     * An 8-byte fix relative to the previous point, using signed 16-bit longitude and latitude
     * steps and signed 8-bit altitude and time steps. The previous degrees are scaled back to
     * millionths first, so 31.234567 with a step of -67 gives 31.2345.
     */
    private static GpsItemEntity parseGpsDelta(GpsItemEntity previousGpsItem, byte first, ByteBuffer bb) {
        GpsItemEntity gpsItemEntity = null;

        float speed = decodeSpeed(first, bb.get());
        double lng = bb.getShort() + previousGpsItem.getLongitudeInDegree() * (double) 1000000;
        double lat = bb.getShort() + previousGpsItem.getLatitudeInDegree() * (double) 1000000;
        double alt = bb.get() + previousGpsItem.getAltitudeInMeter();
        long tsInSecond = bb.get() + previousGpsItem.getTimestampInSecond();

        gpsItemEntity = new GpsItemEntity();
        gpsItemEntity.setTimestampInSecond(tsInSecond);
        gpsItemEntity.setLatitudeInDegree(lat / 1000000);
        gpsItemEntity.setLongitudeInDegree(lng / 1000000);
        gpsItemEntity.setAltitudeInMeter(alt);
        gpsItemEntity.setSpeedInMeterPerSecond(speed);

        return gpsItemEntity;
    }

    /**
     * The low 7 bits of b2 times 16, plus the high nibble of b1, give a value from 0 to 2047. The
     * top bit of b2 picks the divisor, 360 when clear and 36 when set. For example, b1 0x30 and b2
     * 0x05 give 83 / 360 ≈ 0.23, while b2 0x85 gives 83 / 36 ≈ 2.31.
     */
    protected static float decodeSpeed(byte b1, byte b2) {
        int speedInDeciKm = (b1 & 0xFF) >>> 4;
        int raw = (b2 & 0x7F) * 16 + speedInDeciKm;
        int flag = (b2 & 0xFF) >>> 7;
        return flag == 0 ? raw / 360f : raw / 36f;
    }
}
