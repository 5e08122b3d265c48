/*
 * Serializable summary of one statistics bucket: total distance, count, total time, an average
 * speed value, a time-bucket type, a mode and a start timestamp. Speed and pace text are computed
 * on demand from the stored fields rather than stored.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.utils.IsGson;
import com.yf.lib.sport.utils.SportTextFormat;

import java.io.Serializable;

public class SportStatisticEntity extends IsGson implements Serializable {

    /**
     * Each constant's value matches its ordinal (YEAR 0 to DAY 3). The timeType field stores this
     * raw int, and setTimeType does not check it against the enum.
     */
    public enum TimeType {
        YEAR(0), MONTH(1), WEEK(2), DAY(3);
        public int value;

        TimeType(int value) {
            this.value = value;
        }
    }

    private long distance;//米
    private int count; //个数
    private long time; //s
    private int speedAverage;
    private int timeType;//0 年  1 月 2 周 3 日
    private int mode;//运动模式
    private long startTimeStampInSecond;//时间戳

    public long getStartTimeStampInSecond() {
        return startTimeStampInSecond;
    }

    public void setStartTimeStampInSecond(long startTimeStampInSecond) {
        this.startTimeStampInSecond = startTimeStampInSecond;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSpeedAverage() {
        return speedAverage;
    }

    public void setSpeedAverage(int speedAverage) {
        this.speedAverage = speedAverage;
    }

    /**
     * Formats speedAverage through SportTextFormat.formatPace, independent of distance and time.
     */
    public String getPaceText() {
        return SportTextFormat.formatPace(speedAverage);
    }

    public String getSpeedText() {
        // Float km/h from metres and seconds. For distance 5000 and time 1500 this is 18000/1500 =
        // 12.0, formatted as "12.0" with one decimal in the default locale. A time of 0 returns
        // "0" and avoids division by zero.
        return time == 0 ? "0" : String.format("%.1f", (distance * 3.6f) / time);
    }

    /**
     * Long integer division truncates before the result is widened to float. For 5000 m in 1500 s
     * this returns 12000.0, and for 1000 m in 7 s, 3600000/7 gives 514285. A time of 0 returns 0.
     */
    public float getSpeed() {
        return time == 0 ? 0 : distance * 3600 / time;
    }

}
