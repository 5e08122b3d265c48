/*
 * Abstract store for health records: subclasses persist and query statistics, daily band data,
 * gains, ranking users, sleep, calorie and heart-rate data. Callers reach the active
 * implementation through the static getInstance, which the protected constructor sets. The class
 * also holds two static daily-cache maps that are reachable without any instance.
 */
package com.yf.smart.lenovo.device;

import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.data.models.DailyCacheData;
import com.yf.smart.lenovo.data.models.DailyCacheNewData;
import com.yf.smart.lenovo.data.models.DailyGain;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.data.models.HistoryDailyData;
import com.yf.smart.lenovo.data.models.RankingUser;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.data.models.SleepStatistics;
import com.yf.smart.lenovo.entity.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class HealthDataStore
{
    private static HealthDataStore instance;
    /**
     * Public static maps keyed by string, shared by every caller whichever subclass instance is
     * current. Nothing here fills or clears them, so entries stay until other code removes them or
     * the class is unloaded.
     */
    public static HashMap<String,DailyCacheData> dailyCacheMap = new HashMap<>();
    public static HashMap<String,DailyCacheNewData> dailyCacheNewMap = new HashMap<>();
    private List<Object> pendingItems = new ArrayList<>();

    public static HealthDataStore getInstance()
    {
        return instance;
    }

    /**
     * Registering in the constructor means getInstance returns null before any subclass exists and
     * the latest construction after that.
     */
    protected HealthDataStore()
    {
        instance = this;
    }

    public abstract int getRecordCount();
    public abstract int saveStatistics(Statistics statistics);

    public abstract void saveHistoryDailyData(List<HistoryDailyData> data);
    public abstract void saveDailyBongData(BongDailyData data, String sportType);
    public abstract void saveDailyGain(DailyGain gain);
    public abstract void saveRankingUsers(int targetSteps, List<RankingUser> rankingUsers);

    public abstract BongDailyData getDailyBongData(String dailyDate, String sportType);
    public abstract DailyGain getDailyGain(long count);

    /**
     * Takes an activity type and an end-date string, whose format and comparison are left to the
     * implementation.
     */
    public abstract List<ActivityLabelDate> getActivityLabelDates(String activityType, String endDateIncluded);

    public abstract List<RankingUser> getRankingUsers(int count);

    public abstract int getPendingCount();
    /**
     * The range queries below take start and end date strings and leave their format and bounds
     * handling to the subclass.
     */
    public abstract List<SleepItem> getSleepItems(String startDate, String endDate);

    public abstract List<CalorieItem> getCalorieItems(String startDate, String endDate);
    public abstract CalorieStatistics getCalorieStatistics(String startDate, String endDate);

    public abstract SleepStatistics getSleepStatistics(String startDate, String endDate);

    public abstract List<HeartRateData> getHeartRateData(String dayTimeStamp);
}
