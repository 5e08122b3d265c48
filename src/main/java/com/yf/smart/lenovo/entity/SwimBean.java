/*
 * Serializable record of one swim session: totals for calorie, distance, duration, laps and speed,
 * pool length and posture, text timestamps, a raw sportData string, and a list of per-lap
 * SwimLapsBean entries. Fields start with non-null defaults, so a fresh bean reads as zeros, empty
 * text and fixed default times instead of nulls. Laps are added one at a time through addSwimLaps;
 * there is no setter for the list.
 */
package com.yf.smart.lenovo.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SwimBean implements Serializable {

    private int calorie = 0;//卡路里
    /**
     * The default keeps the text non-null; the stored format is whatever the caller passes to
     * setCreateTime.
     */
    private String createTime = "1970-01-01 00:00";//产生时间
    private int distance = 0;//总距离
    private int duration = 0;//总时长
    private String startTime = "1970-01-01 00:00";//开始时间
    private String endTime = "1970-01-01 00:00";//结束时间
    private int laps = 0;//总圈数
    private int poolLength = 0;//游泳池长度
    private int posture = 0;//游泳姿势
    /**
     * Starts empty and only grows; nothing here checks that its size equals laps.
     */
    private List<SwimLapsBean> swimLaps = new ArrayList<>();//泳的每一圈
    private String sportData = "";//运动数据
    /**
     * Not included in toString.
     */
    private int speed = 0;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getCalorie() {
        return calorie;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getLaps() {
        return laps;
    }

    public int getPoolLength() {
        return poolLength;
    }

    public int getPosture() {
        return posture;
    }

    /**
     * Returns the live list, so a caller who adds to it changes this bean.
     */
    public List<SwimLapsBean> getSwimLaps() {
        return swimLaps;
    }

    public String getSportData() {
        return sportData;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public void setPoolLength(int poolLength) {
        this.poolLength = poolLength;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    /**
     * Appends in call order, so the list order is the order laps are added; duplicates and null
     * are stored as given.
     */
    public void addSwimLaps(SwimLapsBean swimLapsBean) {
        this.swimLaps.add(swimLapsBean);
    }

    public void setSportData(String sportData) {
        this.sportData = sportData;
    }

    @Override
    public String toString() {
        return "SwimBean{" +
                "calorie=" + calorie +
                ", createTime='" + createTime + '\'' +
                ", distance=" + distance +
                ", duration=" + duration +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", laps=" + laps +
                ", poolLength=" + poolLength +
                ", posture=" + posture +
                ", swimLaps=" + swimLaps +
                ", sportData='" + sportData + '\'' +
                '}';
    }
}
