/*
 * Carries one labelled activity entry, covering exercise figures, sleep figures, URLs and
 * timezone-aware start and end times, and maps it to and from a row through the DBItem methods
 * writeTo and read. The start and end time strings are computed on demand. When a seconds
 * timestamp is set, getStartTime and getEndTime format it with its quarter-hour offset through one
 * per-instance SimpleDateFormat; otherwise they return the stored strings. writeTo persists those
 * computed strings and the full-URL variants under short column names, and read fills them back,
 * so the two methods must change together.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Bean class of activity_label_date table.
 */
public class ActivityLabelDate implements DBItem {
    private int calorie;
    private String createTime;
    private int distance;
    private int duration;
    private String endTime;
    private int indexs;

    private int labelId;
    private int mode;
    private String startTime;
    private int step;
    private String userId;

    private int awakeNum;
    private int awakeTime;
    /**
     * curve is neither written by writeTo nor filled by read, so it lives only in memory.
     */
    private List<SleepCurve> curve;
    private int deepTime;
    private String graphUrl;
    /**
     * The full-URL fields are the ones persisted: writeTo stores graphFullUrl, minutesFullUrl,
     * mapFullUrl and heartRateFullUrl under the graphUrl, minutesUrl, mapUrl and heartRateUrl
     * columns, and read loads those columns back into them. The short-name URL fields are never
     * written to or filled from a row.
     */
    private String graphFullUrl;
    private int lightTime;
    private String minutesFullUrl;
    private String lngLat;
    private String mapFullUrl;
    private String mapUrl;
    private String minutesUrl;
    private boolean isFastWalk;

    private String heartRateUrl;
    private String heartRateFullUrl;
    private int laps;
    private String sportDatas;
    /**
     * Timezone offsets counted in quarter hours, so 4 means one hour and -2 means minus 30
     * minutes; getStartTime and getEndTime turn them into seconds.
     */
    private int startTimezoneIn15Minutes;
    private int endTimezoneIn15Minutes;
    /**
     * Timestamps in seconds, since the time getters multiply by 1000 before building a Date. Zero
     * means unset and makes those getters fall back to the stored strings.
     */
    private long startTimeStamp;
    private long endTimeStamp;
    /**
     * One formatter per instance, reused by both time getters. Each call sets its zone to GMT
     * before formatting, because the offset has already been added to the timestamp by hand.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Defaults to true, so a new entry is shown until setShow(false) is called or a row whose show
     * value is not 1 is read.
     */
    private boolean show = true;

    public int getLaps() {
        return laps;
    }

    public String getSportDatas() {
        return sportDatas;
    }

    public int getStartTimezoneIn15Minutes() {
        return startTimezoneIn15Minutes;
    }

    public int getEndTimezoneIn15Minutes() {
        return endTimezoneIn15Minutes;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public void setSportDatas(String sportDatas) {
        this.sportDatas = sportDatas;
    }

    public void setStartTimezoneIn15Minutes(int startTimezoneIn15Minutes) {
        this.startTimezoneIn15Minutes = startTimezoneIn15Minutes;
    }

    public void setEndTimezoneIn15Minutes(int endTimezoneIn15Minutes) {
        this.endTimezoneIn15Minutes = endTimezoneIn15Minutes;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getEndTime() {
        if (getEndTimeStamp() != 0) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Converts quarter hours to seconds: the offset divided by 4 gives hours, and times
            // 3600 gives seconds. For example, endTimeStamp 3600 with offset 8 adds 7200, giving
            // 10800, which formats with a time part of 03:00:00.
            long endTimeStamp = getEndTimeStamp() + (int) (getEndTimezoneIn15Minutes()/4.0f*60*60);
            return dateFormat.format(new Date(endTimeStamp * 1000));
        }
        // Reached only when no end timestamp is set; returns whatever setEndTime or read stored,
        // possibly null.
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getIndexs() {
        return indexs;
    }

    public void setIndexs(int indexs) {
        this.indexs = indexs;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getStartTime() {

        // Same derivation as getEndTime using the start values. For example, startTimeStamp 86400
        // with offset -4 adds -3600, giving 82800, which formats with a time part of 23:00:00.
        if (getStartTimeStamp() != 0) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            long startTimeStamp = getStartTimeStamp() + (int) (getStartTimezoneIn15Minutes()/4.0f*60*60);
            return dateFormat.format(new Date(startTimeStamp * 1000));
        }

        // Reached only when no start timestamp is set; returns the stored startTime string
        // unchanged.
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAwakeNum() {
        return awakeNum;
    }

    public void setAwakeNum(int awakeNum) {
        this.awakeNum = awakeNum;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public List<SleepCurve> getCurve() {
        return curve;
    }

    public void setCurve(List<SleepCurve> curve) {
        this.curve = curve;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public String getGraphUrl() {
        return graphUrl;
    }

    public void setGraphUrl(String graphUrl) {
        this.graphUrl = graphUrl;
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        this.lngLat = lngLat;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getMinutesUrl() {
        return minutesUrl;
    }

    public void setMinutesUrl(String minutesUrl) {
        this.minutesUrl = minutesUrl;
    }

    public boolean isFastWalk() {
        return isFastWalk;
    }

    public void setFastWalk(boolean fastWalk) {
        isFastWalk = fastWalk;
    }

    public String getHeartRateUrl() {
        return heartRateUrl;
    }

    public void setHeartRateUrl(String heartRateUrl) {
        this.heartRateUrl = heartRateUrl;
    }

    public String getMapFullUrl() {
        return mapFullUrl;
    }

    public void setMapFullUrl(String mapFullUrl) {
        this.mapFullUrl = mapFullUrl;
    }

    public String getHeartRateFullUrl() {
        return heartRateFullUrl;
    }

    public void setHeartRateFullUrl(String heartRateFullUrl) {
        this.heartRateFullUrl = heartRateFullUrl;
    }

    public String getGraphFullUrl() {
        return graphFullUrl;
    }

    public void setGraphFullUrl(String graphFullUrl) {
        this.graphFullUrl = graphFullUrl;
    }

    public String getMinutesFullUrl() {
        return minutesFullUrl;
    }

    public void setMinutesFullUrl(String minutesFullUrl) {
        this.minutesFullUrl = minutesFullUrl;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("calorie", getCalorie());
        values.put("createTime", getCreateTime());
        values.put("distance", getDistance());
        values.put("duration", getDuration());
        values.put("endTime", getEndTime());
        values.put("indexs", getIndexs());
        values.put("labelId", getLabelId());
        values.put("mode", getMode());
        values.put("mapUrl", getMapFullUrl());
        values.put("minutesUrl", getMinutesFullUrl());
        values.put("startTime", getStartTime());
        values.put("step", getStep());
        values.put("userId", getUserId());

        values.put("awakeNum", getAwakeNum());
        values.put("awakeTime", getAwakeTime());
        values.put("deepTime", getDeepTime());
        values.put("graphUrl", getGraphFullUrl());
        values.put("lightTime", getLightTime());
        values.put("lngLat", getLngLat());
        // Booleans are stored as 1 or 0, and read treats only 1 as true.
        if (isFastWalk()) {
            values.put("isFastWalk", 1);
        } else {
            values.put("isFastWalk", 0);
        }
        values.put("heartRateUrl", getHeartRateFullUrl());

        values.put("laps", getLaps());
        values.put("sportData", getSportDatas());
        values.put("startTimezoneIn15Minutes", getStartTimezoneIn15Minutes());
        values.put("endTimezoneIn15Minutes", getEndTimezoneIn15Minutes());
        values.put("startTimeStamp", getStartTimeStamp());
        values.put("endTimeStamp", getEndTimeStamp());

        // show uses the same 1/0 encoding as isFastWalk.
        if (isShow()) {
            values.put("show", 1);
        } else  {
            values.put("show", 0);
        }
    }

    @Override
    public void read(Cursor cursor) {
        setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
        setIndexs(cursor.getInt(cursor.getColumnIndex("indexs")));
        setLabelId(cursor.getInt(cursor.getColumnIndex("labelId")));
        setMode(cursor.getInt(cursor.getColumnIndex("mode")));
        setMapFullUrl(cursor.getString(cursor.getColumnIndex("mapUrl")));
        setMinutesFullUrl(cursor.getString(cursor.getColumnIndex("minutesUrl")));
        setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
        setStep(cursor.getInt(cursor.getColumnIndex("step")));
        setUserId(cursor.getString(cursor.getColumnIndex("userId")));

        setAwakeNum(cursor.getInt(cursor.getColumnIndex("awakeNum")));
        setAwakeTime(cursor.getInt(cursor.getColumnIndex("awakeTime")));
        setDeepTime(cursor.getInt(cursor.getColumnIndex("deepTime")));
        setLightTime(cursor.getInt(cursor.getColumnIndex("lightTime")));
        setGraphFullUrl(cursor.getString(cursor.getColumnIndex("graphUrl")));
        setLngLat(cursor.getString(cursor.getColumnIndex("lngLat")));

        // Any stored value other than 1, such as 0 or 2, yields false.
        if (cursor.getInt(cursor.getColumnIndex("isFastWalk")) == 1) {
            setFastWalk(true);
        } else {
            setFastWalk(false);
        }
        setHeartRateFullUrl(cursor.getString(cursor.getColumnIndex("heartRateUrl")));
        setLaps(cursor.getInt(cursor.getColumnIndex("laps")));
        setSportDatas(cursor.getString(cursor.getColumnIndex("sportData")));
        setStartTimezoneIn15Minutes(cursor.getInt(cursor.getColumnIndex("startTimezoneIn15Minutes")));
        setEndTimezoneIn15Minutes(cursor.getInt(cursor.getColumnIndex("endTimezoneIn15Minutes")));
        setStartTimeStamp(cursor.getLong(cursor.getColumnIndex("startTimeStamp")));
        setEndTimeStamp(cursor.getLong(cursor.getColumnIndex("endTimeStamp")));

        if (cursor.getInt(cursor.getColumnIndex("show")) == 1) {
            setShow(true);
        } else {
            setShow(false);
        }
    }

    @Override
    public String toString() {
        // Prints the raw fields, so startTime and endTime show the stored strings even when the
        // getters would derive different text from the timestamps.
        return "ActivityLabelDate{" +
                "calorie=" + calorie +
                ", createTime='" + createTime + '\'' +
                ", distance=" + distance +
                ", duration=" + duration +
                ", endTime='" + endTime + '\'' +
                ", indexs=" + indexs +
                ", labelId=" + labelId +
                ", mode=" + mode +
                ", startTime='" + startTime + '\'' +
                ", step=" + step +
                ", userId='" + userId + '\'' +
                ", awakeNum=" + awakeNum +
                ", awakeTime=" + awakeTime +
                ", curve=" + curve +
                ", deepTime=" + deepTime +
                ", graphUrl='" + graphUrl + '\'' +
                ", lightTime=" + lightTime +
                ", lngLat='" + lngLat + '\'' +
                ", mapUrl='" + mapUrl + '\'' +
                ", minutesUrl='" + minutesUrl + '\'' +
                ", isFastWalk=" + isFastWalk +
                ", heartRateUrl='" + heartRateUrl + '\'' +
                ", laps=" + laps +
                ", sportDatas='" + sportDatas + '\'' +
                ", startTimezoneIn15Minutes=" + startTimezoneIn15Minutes +
                ", endTimezoneIn15Minutes=" + endTimezoneIn15Minutes +
                ", startTimeStamp=" + startTimeStamp +
                ", endTimeStamp=" + endTimeStamp +
                ", mapFullUrl='" + mapFullUrl + '\'' +
                ", heartRateFullUrl='" + heartRateFullUrl + '\'' +
                ", graphFullUrl='" + graphFullUrl + '\'' +
                ", minutesFullUrl='" + minutesFullUrl + '\'' +
                ", show='" + show + '\'' +
                '}';
    }
}
