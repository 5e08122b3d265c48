/*
 * Holds the data streams for one session: GPS points, four frequency series, finished
 * SportDataEntity records, and a "current" pointer for each stream. The two ByUTC methods cut time
 * windows out of these lists by each item's timestampInSecond. Every list starts empty, and the
 * setters swap in the caller's own list reference.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.utils.IsGson;

import java.util.ArrayList;
import java.util.List;

public class SportDataCollection extends IsGson {
    /**
     * The list fields start as empty ArrayLists, so their getters return non-null values unless a
     * setter has been given null. Getters return the live list, so callers that add to it change
     * this object.
     */
    private List<GpsItemEntity> gpsItemEntities = new ArrayList<>();
    private List<FrequencyEntity> dynamicHeartRateEntities = new ArrayList<>();//动态心率
    private List<FrequencyEntity> strokeFrequencyEntities = new ArrayList<>();//游泳划水频率
    private List<FrequencyEntity> stepFrequencyEntities = new ArrayList<>();//健走跑频率
    private List<FrequencyEntity> bicycleFrequencyEntities = new ArrayList<>();//骑行踏频
    private List<SportDataEntity> sportDataEntities = new ArrayList<>();
    /**
     * curSportDataEntity and the four cur* frequency fields start as null and change only through
     * their setters. Nothing here adds them to, or syncs them with, the matching lists.
     */
    private SportDataEntity curSportDataEntity;

    private FrequencyEntity curDynamicHeartRate;
    private FrequencyEntity curStrokeFrequency;
    private FrequencyEntity curStepFrequency;
    private FrequencyEntity curBicycleFrequency;

    public FrequencyEntity getCurDynamicHeartRate() {
        return curDynamicHeartRate;
    }

    public void setCurDynamicHeartRate(FrequencyEntity curDynamicHeartRate) {
        this.curDynamicHeartRate = curDynamicHeartRate;
    }

    public FrequencyEntity getCurStrokeFrequency() {
        return curStrokeFrequency;
    }

    public void setCurStrokeFrequency(FrequencyEntity curStrokeFrequency) {
        this.curStrokeFrequency = curStrokeFrequency;
    }

    public FrequencyEntity getCurStepFrequency() {
        return curStepFrequency;
    }

    public void setCurStepFrequency(FrequencyEntity curStepFrequency) {
        this.curStepFrequency = curStepFrequency;
    }

    public FrequencyEntity getCurBicycleFrequency() {
        return curBicycleFrequency;
    }

    public void setCurBicycleFrequency(FrequencyEntity curBicycleFrequency) {
        this.curBicycleFrequency = curBicycleFrequency;
    }

    /**
     * Returns a new list of the GPS items whose timestampInSecond falls in the half-open range
     * [start, end), in list order. For start=100 and end=160, items at 100 and 159 are kept and
     * 160 is left out. Windows [100,160) and [160,220) therefore never share a point, and start >=
     * end gives an empty list.
     */
    public List<GpsItemEntity> getGpsItemEntitiesByUTC(long start, long end) {
        List<GpsItemEntity> result = new ArrayList<>();
        for (GpsItemEntity gpsItemEntity : gpsItemEntities) {
            if (gpsItemEntity.getTimestampInSecond() >= start && gpsItemEntity.getTimestampInSecond() < end) {
                result.add(gpsItemEntity);
            }
        }
        return result;
    }

    /**
     * Same half-open [start, end) filter as getGpsItemEntitiesByUTC, applied to the list passed in
     * rather than a field. Any of the four frequency lists, or another list, can be sliced this
     * way. A null list throws NullPointerException in the for-each loop.
     */
    public List<FrequencyEntity> getFrequencyEntitiesByUTC(List<FrequencyEntity> frequencyEntities, long start, long end) {
        // The local is a fresh result list that only shares its name with the gpsItemEntities
        // field. The field itself is neither read nor changed here.
        List<FrequencyEntity> gpsItemEntities = new ArrayList<>();
        for (FrequencyEntity gpsItemEntity : frequencyEntities) {
            if (gpsItemEntity.getTimestampInSecond() >= start && gpsItemEntity.getTimestampInSecond() < end) {
                gpsItemEntities.add(gpsItemEntity);
            }
        }
        return gpsItemEntities;
    }

    public SportDataEntity getCurSportDataEntity() {
        return curSportDataEntity;
    }

    public void setCurSportDataEntity(SportDataEntity curSportDataEntity) {
        this.curSportDataEntity = curSportDataEntity;
    }

    public List<SportDataEntity> getSportDataEntities() {
        return sportDataEntities;
    }

    /**
     * Stores the caller's list reference, so later changes on either side are seen by both.
     */
    public void setSportDataEntities(List<SportDataEntity> sportDataEntities) {
        this.sportDataEntities = sportDataEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<FrequencyEntity> getDynamicHeartRateEntities() {
        return dynamicHeartRateEntities;
    }

    public void setDynamicHeartRateEntities(List<FrequencyEntity> dynamicHeartRateEntities) {
        this.dynamicHeartRateEntities = dynamicHeartRateEntities;
    }

    public List<FrequencyEntity> getStrokeFrequencyEntities() {
        return strokeFrequencyEntities;
    }

    public void setStrokeFrequencyEntities(List<FrequencyEntity> strokeFrequencyEntities) {
        this.strokeFrequencyEntities = strokeFrequencyEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public void setStepFrequencyEntities(List<FrequencyEntity> stepFrequencyEntities) {
        this.stepFrequencyEntities = stepFrequencyEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public void setBicycleFrequencyEntities(List<FrequencyEntity> bicycleFrequencyEntities) {
        this.bicycleFrequencyEntities = bicycleFrequencyEntities;
    }
}
