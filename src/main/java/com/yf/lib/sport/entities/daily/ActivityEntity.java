/*
 * Holds one recorded activity: start and end timestamps with formatted text copies, step,
 * distance, calorie and pace totals, several counters in seconds, lap, pool and device fields, and
 * four timezone offsets in 15-minute units. Setting a start or end timestamp also rewrites the
 * matching text field, so the timestamp setters and the text setters share state and the last call
 * wins. Lap splits are kept in w4LapSpeed as one text of alternating distance and duration
 * integers and are converted to or from LapSpeedEntity lists on each call. Duration is worked out
 * from the two timestamps rather than stored.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.sport.utils.IsGson;
import com.yf.lib.utils.ArrayUtils;
import com.yf.lib.sport.utils.SportTextFormat;

import java.io.Serializable;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityEntity extends IsGson implements Serializable {

    /**
     * Protected fields are reachable by subclasses and same-package classes without going through
     * the accessors. Several are exposed under accessor names that add a unit, such as pace
     * through getPaceInsSecondPerKm and calorie through getCalorieInSmallCal.
     */
    protected String uuid;
    protected String startTimeStr;
    protected String endTimeStr;
    protected long startTimestamp;
    protected long endTimestamp;
    protected int mode;
    protected int dsTimes;
    protected int lsTimes;
    protected int stepCount;
    protected float distance;
    protected int calorie;
    protected int pace;
    protected int wakeTimes;
    protected int wakeNum;
    /**
     * Locus and graph data are kept as plain strings, and nothing in this class parses them.
     */
    protected String locusInfo;
    protected String graphValue;
    protected String w4LapSpeed;
    protected String runDetailUrl;

    private int avgCadence;
    private int avgHeartRatePerMin;
    private int avgPower;
    private int hrmVo2max;
    private int lapCount;
    private int sportDurationInSecond;
    private int lapDistanceInCm;
    private int metricInch;
    private int elevationInMeter;
    private int declineInMeter;
    private int strokeCount;
    private String deviceId;
    private byte version;
    private int deviceType;
    private float poolLengthInMeter;
    private boolean isPoolLengthInFt;
    private int poseType;
    /**
     * Starts at -1 rather than 0, so an entity whose sport type was never set can be told apart
     * from one set to 0.
     */
    private int sportType = -1;

    /**
     * This is the starting value for all four timezone fields below. It is an instance field, not
     * static, so each object carries its own copy.
     */
    public final int DEFAULT_TIME_ZONE = 53;

    /**
     * Starts true, and only setFullData changes it.
     */
    protected boolean isFullData = true;

    private int startTimezone = DEFAULT_TIME_ZONE; // 时区*15分钟
    private int endTimezone = DEFAULT_TIME_ZONE;// 时区*15分钟
    private boolean isDispZone;// 是否展示时区
    /**
     * The start, end, last and current offsets each begin at DEFAULT_TIME_ZONE and change only
     * through their own setters. None of them is derived from another.
     */
    private int lastTimezone = DEFAULT_TIME_ZONE; // 时区*15分钟
    private int curTimezone = DEFAULT_TIME_ZONE;// 时区*15分钟

    /**
     * The field has a plain name but is read and written only through the WeLoopDayInYyyyMmDd
     * accessors.
     */
    private long happenDate;

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgHeartRatePerMin() {
        return avgHeartRatePerMin;
    }

    public void setAvgHeartRatePerMin(int avgHeartRatePerMin) {
        this.avgHeartRatePerMin = avgHeartRatePerMin;
    }

    public int getHrmVo2max() {
        return hrmVo2max;
    }

    public void setHrmVo2max(int hrmVo2max) {
        this.hrmVo2max = hrmVo2max;
    }

    public int getLapCount() {
        return lapCount;
    }

    public void setLapCount(int lapCount) {
        this.lapCount = lapCount;
    }

    public int getSportDurationInSecond() {
        return sportDurationInSecond;
    }

    public void setSportDurationInSecond(int sportDurationInSecond) {
        this.sportDurationInSecond = sportDurationInSecond;
    }

    public int getLapDistanceInCm() {
        return lapDistanceInCm;
    }

    public void setLapDistanceInCm(int lapDistanceInCm) {
        this.lapDistanceInCm = lapDistanceInCm;
    }

    public int getMetricInch() {
        return metricInch;
    }

    public void setMetricInch(int metricInch) {
        this.metricInch = metricInch;
    }

    public int getElevationInMeter() {
        return elevationInMeter;
    }

    public void setElevationInMeter(int elevationInMeter) {
        this.elevationInMeter = elevationInMeter;
    }

    public int getDeclineInMeter() {
        return declineInMeter;
    }

    public void setDeclineInMeter(int declineInMeter) {
        this.declineInMeter = declineInMeter;
    }

    public int getStrokeCount() {
        return strokeCount;
    }

    public void setStrokeCount(int strokeCount) {
        this.strokeCount = strokeCount;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public float getPoolLengthInMeter() {
        return poolLengthInMeter;
    }

    public void setPoolLengthInMeter(float poolLengthInMeter) {
        this.poolLengthInMeter = poolLengthInMeter;
    }

    public String getW4LapSpeed() {
        return w4LapSpeed;
    }

    public void setW4LapSpeed(String w4LapSpeed) {
        this.w4LapSpeed = w4LapSpeed;
    }

    /**
     * Parses w4LapSpeed into an int array and pairs consecutive entries: the even index is the
     * distance in centimetres and the odd index is the duration in seconds. For example, [50000,
     * 300, 50000, 290] gives two laps of 50000 cm taking 300 s and 290 s.
     */
    public List<LapSpeedEntity> getW4LapSpeedList() {
        int[] ints = ArrayUtils.parseIntArray(w4LapSpeed);
        List<LapSpeedEntity> lapSpeedEntities = null;
        // When the parsed array is null or empty, the method returns null rather than an empty
        // list, so callers must check for null rather than call isEmpty.
        if (null != ints && ints.length > 0) {
            lapSpeedEntities = new ArrayList<LapSpeedEntity>();
            LapSpeedEntity lapSpeedEntity;
            int j = 0;
            // Each step consumes two entries, so i counts laps and j is the index of that lap's
            // distance value.
            for (int i = 0; i * 2 < ints.length; i++) {
                lapSpeedEntity = new LapSpeedEntity();
                j = i * 2;
                lapSpeedEntity.setDistanceInCm(ints[j]);
                lapSpeedEntity.setDurationInSecond(ints[j + 1]);
                lapSpeedEntities.add(lapSpeedEntity);
            }
        }
        return lapSpeedEntities;
    }

    /**
     * Flattens the list into alternating distance and duration ints and stores their
     * Arrays.toString text, for example "[50000, 300]" for one lap, in w4LapSpeed. A null or empty
     * list leaves the existing w4LapSpeed unchanged rather than clearing it.
     */
    public void setW4LapSpeedList(List<LapSpeedEntity> w4LapSpeedList) {
        if (null != w4LapSpeedList && w4LapSpeedList.size() > 0) {
            // The capacity is exactly two ints per lap, so array() returns the whole backing array
            // with no unused slots.
            IntBuffer w4lsBuffer = IntBuffer.allocate(w4LapSpeedList.size() * 2);
            for (LapSpeedEntity lapSpeedEntity : w4LapSpeedList) {
                w4lsBuffer.put(lapSpeedEntity.getDistanceInCm());
                w4lsBuffer.put(lapSpeedEntity.getDurationInSecond());
            }
            w4LapSpeed = Arrays.toString(w4lsBuffer.array());
        }
    }

    public int getCurTimezoneIn15Minutes() {
        return curTimezone;
    }

    public void setCurTimezoneIn15Minutes(int curTimezone) {
        this.curTimezone = curTimezone;
    }

    public int getLastTimezoneIn15Minutes() {
        return lastTimezone;
    }

    public void setLastTimezoneIn15Minutes(int lastTimezone) {
        this.lastTimezone = lastTimezone;
    }

    public boolean isDispZone() {
        return isDispZone;
    }

    public void setDispZone(boolean dispZone) {
        isDispZone = dispZone;
    }

    public long getWeLoopDayInYyyyMmDd() {
        return happenDate;
    }

    public void setWeLoopDayInYyyyMmDd(long happenDate) {
        this.happenDate = happenDate;
    }

    public boolean isFullData() {
        return isFullData;
    }

    public void setFullData(boolean fullData) {
        isFullData = fullData;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public int getPaceInsSecondPerKm() {
        return pace;
    }

    public void setPaceInsSecondPerKm(int pace) {
        this.pace = pace;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDsTimesInSecond() {
        return dsTimes;
    }

    public void setDsTimesInSecond(int dsTimes) {
        this.dsTimes = dsTimes;
    }

    public int getLsTimesInSecond() {
        return lsTimes;
    }

    public void setLsTimesInSecond(int lsTimes) {
        this.lsTimes = lsTimes;
    }

    public int getWakeNum() {
        return wakeNum;
    }

    public void setWakeNum(int wakeNum) {
        this.wakeNum = wakeNum;
    }

    public int getWakeTimesInSecond() {
        return wakeTimes;
    }

    public void setWakeTimesInSecond(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorieInSmallCal() {
        return calorie;
    }

    public void setCalorieInSmallCal(int calorie) {
        this.calorie = calorie;
    }

    public float getDistanceInMeter() {
        return distance;
    }

    public void setDistanceInMeter(float distance) {
        this.distance = distance;
    }

    public String getLocusInfo() {
        return locusInfo;
    }

    public void setLocusInfo(String locusInfo) {
        this.locusInfo = locusInfo;
    }

    public String getGraphValue() {
        return graphValue;
    }

    public void setGraphValue(String graphValue) {
        this.graphValue = graphValue;
    }

    public long getStartTimestampInSecond() {
        return startTimestamp;
    }

    /**
     * This setter also rewrites startTimeStr from the timestamp using the pattern yyyy-MM-dd
     * HH:mm. A setStartTimeStr call made before it is therefore overwritten, and one made after it
     * can make the two fields disagree.
     */
    public void setStartTimestampInSecond(long startTimestamp) {
        this.startTimestamp = startTimestamp;
        this.startTimeStr = SportTextFormat.formatSeconds("yyyy-MM-dd HH:mm", startTimestamp);
    }

    public long getEndTimestampInSecond() {
        return endTimestamp;
    }

    /**
     * This has the same coupling as the start setter: endTimeStr is overwritten from this value.
     */
    public void setEndTimestampInSecond(long endTimestamp) {
        this.endTimestamp = endTimestamp;
        this.endTimeStr = SportTextFormat.formatSeconds("yyyy-MM-dd HH:mm", endTimestamp);
    }

    /**
     * Duration is computed rather than stored: end minus start in seconds, cast to int. For
     * example, start 1000 and end 4600 give 3600. If only the start was set, the end is still 0
     * and the result is negative.
     */
    public int getDurationInSecond() {
        return (int) (endTimestamp - startTimestamp);
    }

    public int getStartTimezoneIn15Minutes() {
        return startTimezone;
    }

    public void setStartTimezoneIn15Minutes(int startTimezone) {
        this.startTimezone = startTimezone;
    }

    public int getEndTimezoneIn15Minutes() {
        return endTimezone;
    }

    public void setEndTimezoneIn15Minutes(int endTimezone) {
        this.endTimezone = endTimezone;
    }

    /**
     * Returns an empty string in place of null, so callers need no null check, though the field
     * itself may still be null.
     */
    public String getRunDetailUrl() {
        return null == runDetailUrl ? "" : runDetailUrl;
    }

    public void setRunDetailUrl(String runDetailUrl) {
        this.runDetailUrl = runDetailUrl;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }

    public boolean isPoolLengthInFt() {
        return isPoolLengthInFt;
    }

    public void setPoolLengthInFt(boolean poolLengthInFt) {
        isPoolLengthInFt = poolLengthInFt;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }
}
