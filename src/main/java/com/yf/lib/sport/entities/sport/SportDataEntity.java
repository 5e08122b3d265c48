/*
 * Data for one recorded activity: per-second and per-minute series, GPS points, laps, swim laps,
 * status changes, an ActivityEntity summary and two track-image strings. Every list and
 * activityEntity start as null, and init() gives each of them a fresh empty value in one call.
 * Identity for equals and hashCode comes only from the ActivityEntity start timestamp and device
 * id, so two objects with different series data can still be equal.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.entities.GpsItemEntity;
import com.yf.lib.sport.entities.daily.ActivityEntity;
import com.yf.lib.sport.entities.daily.FrequencyEntity;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.yf.lib.sport.utils.IsGson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//  运动数据实体类
public class SportDataEntity extends IsGson {
    /**
     * Until init() or a setter runs, these list fields are null, and calling add on them through a
     * getter throws NullPointerException.
     */
    private List<Integer> spmEntities;  //每分钟的频率划水
    private List<FrequencyEntity> stepFrequencyEntities;    //存 每五秒的步频
    private List<Integer> stepMinutes;  //存 每一分钟点 的步频 (步ID)
    private List<Integer> stepSeconds;  //存 每五秒钟点 的步频 (步ID)
    private List<GpsItemEntity> gpsItemEntities;
    private List<FrequencyEntity> dynamicHeartRateEntities;//动态心率
    private List<FrequencyEntity> strokeFrequencyEntities;//游泳划水频率
    private List<FrequencyEntity> bicycleFrequencyEntities;//骑行踏频
    private List<LapSpeedEntity> lapSpeedEntities;
    private List<SportStatusEntity> sportStatusEntities;//运动状态集合

    private List<SwimLapEntity> swimLapEntities;

    private ActivityEntity activityEntity;
    private String locusMinImage;
    private String locusMinImageUrl;

    /**
     * Replaces every list and activityEntity with a new empty instance, dropping anything set
     * before. It leaves locusMinImage and locusMinImageUrl untouched and returns this so it can be
     * chained right after the constructor.
     */
    public SportDataEntity init() {
        spmEntities = new ArrayList<>();
        gpsItemEntities = new ArrayList<>();
        dynamicHeartRateEntities = new ArrayList<>();
        strokeFrequencyEntities = new ArrayList<>();
        stepFrequencyEntities = new ArrayList<>();
        bicycleFrequencyEntities = new ArrayList<>();
        lapSpeedEntities = new ArrayList<>();
        swimLapEntities = new ArrayList<>();
        sportStatusEntities = new ArrayList<>();
        activityEntity = new ActivityEntity();
        stepMinutes = new ArrayList<>();
        stepSeconds = new ArrayList<>();
        return this;
    }

    public List<SportStatusEntity> getSportStatusEntities() {
        return sportStatusEntities;
    }

    public void setSportStatusEntities(List<SportStatusEntity> sportStatusEntities) {
        this.sportStatusEntities = sportStatusEntities;
    }

    public List<SwimLapEntity> getSwimLapEntities() {
        return swimLapEntities;
    }

    public void setSwimLapEntities(List<SwimLapEntity> swimLapEntities) {
        this.swimLapEntities = swimLapEntities;
    }

    public List<FrequencyEntity> getBicycleFrequencyEntities() {
        return bicycleFrequencyEntities;
    }

    public void setBicycleFrequencyEntities(List<FrequencyEntity> bicycleFrequencyEntities) {
        this.bicycleFrequencyEntities = bicycleFrequencyEntities;
    }

    public List<Integer> getSpmEntities() {
        return spmEntities;
    }

    public void setSpmEntities(List<Integer> spmEntities) {
        this.spmEntities = spmEntities;
    }

    public List<FrequencyEntity> getStepFrequencyEntities() {
        return stepFrequencyEntities;
    }

    public void setStepFrequencyEntities(List<FrequencyEntity> stepFrequencyEntities) {
        this.stepFrequencyEntities = stepFrequencyEntities;
    }

    public List<GpsItemEntity> getGpsItemEntities() {
        return gpsItemEntities;
    }

    public void setGpsItemEntities(List<GpsItemEntity> gpsItemEntities) {
        this.gpsItemEntities = gpsItemEntities;
    }

    public List<LapSpeedEntity> getLapSpeedEntities() {
        return lapSpeedEntities;
    }

    public void setLapSpeedEntities(List<LapSpeedEntity> lapSpeedEntities) {
        this.lapSpeedEntities = lapSpeedEntities;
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

    public ActivityEntity getActivityEntity() {
        return activityEntity;
    }

    public void setActivityEntity(ActivityEntity activityEntity) {
        this.activityEntity = activityEntity;
    }

    public String getLocusMinImage() {
        return locusMinImage;
    }

    public void setLocusMinImage(String locusMinImage) {
        this.locusMinImage = locusMinImage;
    }

    public String getLocusMinImageUrl() {
        return locusMinImageUrl;
    }

    public void setLocusMinImageUrl(String locusMinImageUrl) {
        this.locusMinImageUrl = locusMinImageUrl;
    }

    /**
     * Returns true when both objects are SportDataEntity instances with non-null activityEntity
     * and both getStartTimestampInSecond and getDeviceId compare equal. Two entities with start
     * 1000 and the same device id are therefore equal even if their GPS lists differ. In every
     * other case, including a mismatch, it returns whatever the superclass equals returns.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SportDataEntity) {
            SportDataEntity sportDataEntity = (SportDataEntity) obj;
            if (activityEntity != null && sportDataEntity.activityEntity != null) {
                if (activityEntity.getStartTimestampInSecond() == sportDataEntity.activityEntity.getStartTimestampInSecond()
                        && activityEntity.getDeviceId() == sportDataEntity.activityEntity.getDeviceId()) {
                    return true;
                }
            }
        }
        return super.equals(obj);
    }

    /**
     * Hashes the same two values equals compares, so entities matched by start time and device id
     * land in the same bucket and a HashSet keeps only one of them. With a null activityEntity it
     * uses the superclass hash instead.
     */
    @Override
    public int hashCode() {
        if (activityEntity != null) {
            return Arrays.hashCode(new Object[]{activityEntity.getStartTimestampInSecond(), activityEntity.getDeviceId()});
        }
        return super.hashCode();
    }

    public List<Integer> getStepMinutes() {
        return stepMinutes;
    }

    public List<Integer> getStepSeconds() {
        return stepSeconds;
    }

    public void setStepMinutes(List<Integer> stepMinutes) {
        this.stepMinutes = stepMinutes;
    }

    public void setStepSeconds(List<Integer> stepSeconds) {
        this.stepSeconds = stepSeconds;
    }
}
