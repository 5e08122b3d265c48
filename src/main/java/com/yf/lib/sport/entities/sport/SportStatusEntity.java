/*
 * One timestamped status sample: a status code, a time in seconds and a distance, with plain
 * getters and setters and no validation.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.utils.IsGson;

//  运动状态实体类
public class SportStatusEntity extends IsGson {
    /**
     * The fields are package-private, so classes in this package can read and write them directly,
     * bypassing the accessors.
     */
    int sportStatus;
    long timestampInSecond;
    int distanceInCm;

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    public int getDistanceInCm() {
        return distanceInCm;
    }

    public void setDistanceInCm(int distanceInCm) {
        this.distanceInCm = distanceInCm;
    }
}
