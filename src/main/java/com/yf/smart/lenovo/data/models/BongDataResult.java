/*
 * Server result that keeps activity, daily-gain and heart-rate lists inside an inner Data holder.
 * The holder is created along with the result, so the accessors never dereference a null holder.
 * They only need the lists they read to have been set.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

/**
 * bong 健康数据
 */
public class BongDataResult extends ServerResult {


    private Data dataList = new Data();

    public List<DailyGain> getDailyGain() {
        return dataList.dailyGain;
    }

    public List<HeartRateModel> getHeartRate() {
        return dataList.heartRates;
    }

    public void setHeartRate(List<HeartRateModel> heartRates) {
        this.dataList.heartRates = heartRates;
    }

    public void setDailyGain(List<DailyGain> bongDailyGains) {
        this.dataList.dailyGain = bongDailyGains;
    }

    public List<Activity> getActivities() {
        return dataList.activity;
    }

    public void setActivities(List<Activity> activities) {
        this.dataList.activity = activities;
    }

    /**
     * Non-static inner holder whose fields the outer getters and setters read and write directly;
     * saveParseInfo has no accessor in the outer class.
     */
    public class Data {


        private String saveParseInfo;
        private List<Activity> activity;
        private List<DailyGain> dailyGain;
        private List<HeartRateModel> heartRates;


    }
}
