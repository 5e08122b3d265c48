/*
 * Base for time-series items, each with a start timestamp, a duration in seconds and a timeIndex.
 * isInDuration tests whether a time falls inside the item, and equals compares timeIndex only.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.sport.utils.IsGson;

public abstract class BaseItemEntity extends IsGson {

    int durationInSecond;
    long timeIndex;
    long timestampInSecond;

    public long getTimeIndex() {
        return timeIndex;
    }

    public void setTimeIndex(long timeIndex) {
        this.timeIndex = timeIndex;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    /**
     * The start is inclusive and the end exclusive: with start 100 and duration 60, times 100 to
     * 159 match and 160 does not. A zero duration matches no time at all.
     */
    public boolean isInDuration(long timestamp) {
        if (timestamp >= timestampInSecond && timestamp < timestampInSecond + durationInSecond) {
            return true;
        }
        return false;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public void setTimestampInSecond(long timestampInSecond) {
        this.timestampInSecond = timestampInSecond;
    }

    @Override
    public boolean equals(Object obj) {
        return null != obj && obj instanceof BaseItemEntity && ((BaseItemEntity) obj).getTimeIndex() == this.getTimeIndex();
    }
}
