/*
 * Bundles one DailyGain with its activity list and heart-rate points as a single cache entry. The
 * constructor stores the three references as given and does no copying or null checks. It takes
 * userId from no argument at all. Instead it uses the standard-rate version string of the
 * StandardRateCache singleton at construction time, and setUserId can replace that value later.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.device.StandardRateCache;

import java.util.List;

public class DailyCacheData {

    private String userId;

    private DailyGain dailyGainCaches;

    private List<Activity> activityListCaches;

    // 心率
    private List<HeartRateData> heartRateCaches;

    public DailyCacheData(DailyGain dailyGain, List<Activity> activityPoints, List<HeartRateData> heartRates) {
        this.dailyGainCaches = dailyGain;
        this.activityListCaches = activityPoints;
        this.heartRateCaches = heartRates;
        // The singleton is read once here, so later changes to its version do not reach this
        // object.
        StandardRateCache cache = StandardRateCache.getInstance();
        this.userId = cache.getStandardRateVersion();
    }

    public DailyGain getDailyGainCaches() {
        return dailyGainCaches;
    }

    public void setDailyGainCaches(DailyGain dailyGainCaches) {
        this.dailyGainCaches = dailyGainCaches;
    }

    public List<Activity> getActivityListCaches() {
        return activityListCaches;
    }

    public void setActivityListCaches(List<Activity> activityListCaches) {
        this.activityListCaches = activityListCaches;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<HeartRateData> getHeartRateCaches() {
        return heartRateCaches;
    }

    public void setHeartRateCaches(List<HeartRateData> heartRateCaches) {
        this.heartRateCaches = heartRateCaches;
    }
}
