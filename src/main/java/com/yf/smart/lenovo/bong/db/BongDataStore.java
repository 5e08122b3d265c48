/*
 * Stores and reads a wearable's health records through content-provider tables that
 * UriHelper.getUserTable names, turning model objects into ContentValues with writeTo and back
 * with read(cursor). Most save methods first delete the rows they are about to replace and then
 * insert fresh ones, so a repeated save replaces rather than adds, except for heart-rate rows.
 * Daily data fans out in one pass: the day row, then its activity labels, then the sleep curves of
 * sleep labels, then heart-rate samples, and the read side rebuilds the same tree by reattaching
 * curves to sleep labels. Period statistics are averaged from the same history rows that the item
 * queries return, and ranking rows are marked as friends with a lookup against the friend table.
 */
package com.yf.smart.lenovo.bong.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.data.LocationDBUtil;
import com.yf.smart.lenovo.data.UriHelper;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.data.models.DailyGain;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.data.models.HistoryDailyData;
import com.yf.smart.lenovo.data.models.RankingUser;
import com.yf.smart.lenovo.data.models.SleepCurve;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.data.models.SleepStatistics;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BongDataStore extends HealthDataStore {
    /**
     * Taken from the constructor's Context and shared by every query, insert and delete in the
     * class.
     */
    private ContentResolver resolver;
    private LocationDBUtil locationDb;
    /**
     * Read only by getPendingCount, where any value of zero or less counts as unset.
     */
    private int sleepGoal;

    public BongDataStore(Context context) {
        this.resolver = context.getContentResolver();
        this.locationDb = new LocationDBUtil(context);
    }

    /**
     * The whole body holds this object's monitor, so two concurrent daily saves cannot interleave
     * their delete and insert steps on the same day.
     */
    @Override
    public void saveDailyBongData(BongDailyData bongDailyData, String userId) {
        synchronized (this) {
            if (bongDailyData == null) {
                LogUtils.log("BongActivityController", "saveDailyData()     Empty dailyGain");
            } else {
                ContentResolver resolver = this.resolver;
                Uri uri = UriHelper.getUserTable("table_lable");
                // Deleting by the record's own date and userId before inserting keeps one day row
                // per user and date.
                resolver.delete(uri, "date=? and userId=?", new String[]{"" + bongDailyData.getDate(), "" + bongDailyData.getUserId()});
                ContentValues values = new ContentValues();
                bongDailyData.writeTo(values);
                resolver.insert(uri, values);
                List<ActivityLabelDate> labelDays = bongDailyData.getLabelDays();
                // saveLabelDays reads the first and last list elements, so it is only called with
                // a non-empty list.
                if (labelDays.size() > 0) {
                    saveLabelDays(bongDailyData, labelDays);
                }
                List<HeartRateData> standardRates = bongDailyData.getHeartRatesCurves();
                if (standardRates != null && standardRates.size() != 0) {
                    // Heart-rate rows are inserted with no matching delete and are stamped with
                    // the userId argument, not with the user id held in bongDailyData.
                    for (int i = 0; i < bongDailyData.getHeartRatesCurves().size(); i++) {
                        HeartRateData standardRate = bongDailyData.getHeartRatesCurves().get(i);
                        Uri labelUri = UriHelper.getUserTable("table_heart_rate");
                        ContentValues value = new ContentValues();
                        standardRate.setUserId(userId);
                        standardRate.writeTo(value);
                        resolver.insert(labelUri, value);
                    }
                }
            }
        }
    }

    /**
     * The list must be non-empty, because both delete ranges read its first and last elements.
     */
    public void saveLabelDays(BongDailyData bongDailyData, List<ActivityLabelDate> labelDays) {
        if (bongDailyData != null) {
            ContentResolver resolver = this.resolver;
            Uri uri = UriHelper.getUserTable("table_cell_lable");
            // SQL between takes the last element's time as the lower bound and the first element's
            // as the upper, so the range matches rows only when the list runs from latest to
            // earliest; these two deletes span all users, not only this one.
            resolver.delete(uri, "endTime between ? and ?", new String[]{"" + ((ActivityLabelDate) labelDays.get(labelDays.size() - 1)).getEndTime(), "" + ((ActivityLabelDate) labelDays.get(0)).getEndTime()});
            resolver.delete(uri, "startTime between ? and ?", new String[]{"" + ((ActivityLabelDate) labelDays.get(labelDays.size() - 1)).getStartTime(), "" + ((ActivityLabelDate) labelDays.get(0)).getStartTime()});
            String userID = bongDailyData.getUserId();
            String dailyTime = bongDailyData.getDate();
            for (ActivityLabelDate label : labelDays) {
                String startTime = label.getStartTime();
                List<SleepCurve> curves = label.getCurve();
                // Mode 2 labels carry sleep curves; the curves are stored before the label row
                // itself, keyed by the label's start time.
                if (label.getMode() == 2 && curves.size() > 0) {
                    saveSleepCurves(userID, dailyTime, startTime, curves);
                }
                ContentValues values = new ContentValues();
                values.put("userId", userID);
                values.put("date", dailyTime);
                label.writeTo(values);
                resolver.insert(uri, values);
            }
        }
    }

    /**
     * Curve rows are linked to their label only by startTime, which getSleepCurves later uses to
     * find them again.
     */
    public void saveSleepCurves(String userID, String dailyTime, String startTime, List<SleepCurve> curves) {
        LogUtils.logDebug("BongActivityController", "saveSleepCurve  date:  " + dailyTime + ",    starttime:  " + startTime);
        ContentResolver resolver = this.resolver;
        Uri uri = UriHelper.getUserTable("table_sleep_lable");
        // The delete matches on startTime alone, so curves with that start time are replaced
        // whatever their user or date.
        resolver.delete(uri, "startTime=?", new String[]{"" + startTime});
        for (SleepCurve curve : curves) {
            ContentValues values = new ContentValues();
            values.put("userId", userID);
            values.put("date", dailyTime);
            values.put("startTime", startTime);
            curve.writeTo(values);
            resolver.insert(uri, values);
        }
    }

    @Override
    public void saveDailyGain(DailyGain dailyGain) {
        if (dailyGain == null) {
            LogUtils.log("BongActivityController", "Empty dailyGain");
            return;
        }
        ContentResolver resolver = this.resolver;
        Uri uri = UriHelper.getUserTable("table_daily_gain");
        // The happen date is the row key: an earlier gain with the same timestamp is removed
        // before the new one goes in.
        resolver.delete(uri, "timestamp=?", new String[]{"" + dailyGain.getHappenDate()});
        ContentValues values = new ContentValues();
        dailyGain.writeTo(values);
        resolver.insert(uri, values);
    }

    @Override
    public void saveHistoryDailyData(List<HistoryDailyData> historyDailyData) {
        if (historyDailyData == null || historyDailyData.size() <= 0) {
            LogUtils.logDebug("BongActivityController", "saveHistoryStatistics()  Empty labelDays");
            return;
        }
        LogUtils.logDebug("BongActivityController", "saveHistoryStatistics() labelDays.size() :" + historyDailyData.size());
        ContentResolver resolver = this.resolver;
        Uri uri = UriHelper.getUserTable("history_table");
        // The whole history table is cleared and rebuilt from the list.
        resolver.delete(uri, null, null);
        for (HistoryDailyData history : historyDailyData) {
            ContentValues values = new ContentValues();
            // The month column is derived here as a year-month string, on top of whatever fields
            // writeTo adds.
            values.put("month", TimeUtils.reformatDateTime("yyyy-MM", history.getDate()));
            history.writeTo(values);
            resolver.insert(uri, values);
        }
    }

    /**
     * Never returns null; when no row matches, or the query throws, an empty DailyGain is returned
     * and the exception is only logged.
     */
    @Override
    public DailyGain getDailyGain(long happenDate) {
        Cursor cursor = null;
        DailyGain dailyGain = new DailyGain();
        ContentResolver resolver = this.resolver;
        Uri uri = UriHelper.getUserTable("table_daily_gain");
        try {
            LogUtils.log("BongActivityController", "get dailygain : " + happenDate);
            cursor = resolver.query(uri, null, "timestamp=?", new String[]{"" + happenDate}, null);
            if (cursor != null && cursor.moveToFirst()) {
                dailyGain.read(cursor);
            }
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dailyGain;
    }

    @Override
    public BongDailyData getDailyBongData(String userId, String happenDate) {
        Cursor cursor = null;
        BongDailyData dailyData = new BongDailyData();
        // An empty date yields sentinel values: step, calorie, distance and target steps become -1
        // and the date becomes an empty string, with no query made.
        if (TextUtils.isEmpty(happenDate)) {
            dailyData.setStep(-1);
            dailyData.setCalorie(-1);
            dailyData.setDistance(-1);
            dailyData.setTargetSteps(-1);
            dailyData.setDate("");
        } else {
            ContentResolver resolver = this.resolver;
            Uri uri = UriHelper.getUserTable("table_lable");
            // The incoming day is parsed and reformatted so it matches the date format stored by
            // saveDailyBongData.
            String dateString = TimeUtils.formatDateTime(TimeUtils.parseDay(happenDate));
            LogUtils.logDebug("BongActivityController", "   happenDate ：" + happenDate);
            try {
                cursor = resolver.query(uri, null, "date=? and userId=?", new String[]{dateString, userId}, null);
                // With no stored row, the result is a blank record carrying only the user id, so
                // callers still get a non-null object.
                if (cursor == null || !cursor.moveToFirst()) {
                    dailyData.setUserId(userId);
                } else {
                    dailyData.read(cursor);
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return dailyData;
    }

    @Override
    public List<ActivityLabelDate> getActivityLabelDates(String mDate, String userId) {
        List<ActivityLabelDate> labelDates = new ArrayList<>();
        if (!TextUtils.isEmpty(mDate)) {
            // Uses the same day parse and reformat as getDailyBongData, so label rows and the day
            // row share one date key.
            String time = TimeUtils.formatDateTime(TimeUtils.parseDay(mDate));
            ContentResolver resolver = this.resolver;
            Cursor cursor = null;
            Uri uri = UriHelper.getUserTable("table_cell_lable");
            try {
                cursor = resolver.query(uri, null, "date=? and userId=?", new String[]{time, userId}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ActivityLabelDate activityData = new ActivityLabelDate();
                        activityData.read(cursor);
                        // Rebuilds what saveLabelDays split apart: sleep labels get their curves
                        // back with one extra query per label.
                        if (activityData.getMode() == 2) {
                            activityData.setCurve(getSleepCurves(activityData.getStartTime()));
                        }
                        labelDates.add(activityData);
                    }
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return labelDates;
    }

    public List<SleepCurve> getSleepCurves(String startTime) {
        Cursor cursor = null;
        List<SleepCurve> curves = new ArrayList<>();
        // An empty start time returns an empty list without querying.
        if (!TextUtils.isEmpty(startTime)) {
            ContentResolver resolver = this.resolver;
            Uri uri = UriHelper.getUserTable("table_sleep_lable");
            try {
                cursor = resolver.query(uri, null, "startTime=?", new String[]{"" + startTime}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        SleepCurve curve = new SleepCurve();
                        curve.read(cursor);
                        curves.add(curve);
                    }
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return curves;
    }

    @Override
    public int getRecordCount() {
        // Delegates to the StandardRateCache singleton rather than querying a table.
        return StandardRateCache.getInstance().getStandardRateCount();
    }

    @Override
    public List<SleepItem> getSleepItems(String beginDate, String endDate) {
        List<SleepItem> sleepItems = new ArrayList<>();
        // Only endDate is checked for emptiness; beginDate is passed to the query as given.
        if (TextUtils.isEmpty(endDate)) {
            return sleepItems;
        }
        ContentResolver resolver = this.resolver;
        Cursor cursor = null;
        Uri uri = UriHelper.getUserTable("history_table");
        String sql = "date asc";
        try {
            // Both sides go through SQLite datetime(), so the stored date text and the bounds are
            // compared as date-times, inclusive at both ends, and rows come back in ascending date
            // order.
            cursor = resolver.query(uri, null, "datetime(date) between datetime(?) and datetime(?)", new String[]{beginDate, endDate}, sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    SleepItem item = new SleepItem();
                    item.read(cursor);
                    sleepItems.add(item);
                }
            }
        } catch (Throwable th) {
            LogUtils.logThrowable(th);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sleepItems;
    }

    @Override
    public List<CalorieItem> getCalorieItems(String beginDate, String endDate) {
        List<CalorieItem> calorieItems = new ArrayList<>();
        if (TextUtils.isEmpty(endDate)) {
            return calorieItems;
        }
        ContentResolver resolver = this.resolver;
        Cursor cursor = null;
        Uri uri = UriHelper.getUserTable("history_table");
        String sql = "date asc";
        try {
            cursor = resolver.query(uri, null, "datetime(date) between datetime(?) and datetime(?)", new String[]{beginDate, endDate}, sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CalorieItem item = new CalorieItem();
                    item.read(cursor);
                    calorieItems.add(item);
                }
            }
        } catch (Throwable th) {
            LogUtils.logThrowable(th);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calorieItems;
    }

    @Override
    public CalorieStatistics getCalorieStatistics(String beginDate, String endDate) {
        LogUtils.logDebug("BongActivityController", " getCalorieStatistics  beginDate  :" + beginDate + "\n" + "endDate :" + endDate);
        CalorieStatistics statistics = new CalorieStatistics();
        int i = 0;
        // The item query already returns an empty list for an empty endDate, so the check below
        // also leaves the statistics at their defaults in that case.
        List<CalorieItem> calorieItems = getCalorieItems(beginDate, endDate);
        if (!TextUtils.isEmpty(endDate)) {
            int numdays = 0;
            LogUtils.logDebug("BongActivityController", "getCalorieStatistics size()  : " + calorieItems.size() + "  numdays :" + numdays);
            int stepCountSum = 0;
            double calorieSum = 0.0d;
            double distanceSum = 0.0d;
            int effectDays = 0;
            // Every row adds to the sums, but only days with a positive step count are counted as
            // effective, so zero-step days add nothing and do not lower the averages.
            while (i < calorieItems.size()) {
                stepCountSum += ((CalorieItem) calorieItems.get(i)).getStepCount();
                calorieSum += ((CalorieItem) calorieItems.get(i)).getCalorie();
                distanceSum += ((CalorieItem) calorieItems.get(i)).getDistance();
                if (((CalorieItem) calorieItems.get(i)).getStepCount() > 0) {
                    effectDays++;
                }
                i++;
            }
            if (effectDays != 0) {
                LogUtils.logDebug("BongActivityController", "  stepCountAvg  :" + stepCountSum + "   numdays  :" + effectDays + "   StepCountAvg   :" + (stepCountSum / effectDays));
                // Steps use integer division while calorie and distance use doubles; for step
                // counts 8000, 0 and 6000 there are two effective days and the step average is
                // 14000 / 2 = 7000.
                statistics.setStepCountAvg(stepCountSum / effectDays);
                statistics.setCalorieAvg(calorieSum / ((double) effectDays));
                statistics.setDistanceAvg(distanceSum / ((double) effectDays));
            }
        }
        return statistics;
    }

    @Override
    public SleepStatistics getSleepStatistics(String beginDate, String endDate) {
        SleepStatistics statistics = new SleepStatistics();
        List<SleepItem> sleepItems = getSleepItems(beginDate, endDate);
        if (!TextUtils.isEmpty(endDate)) {
            int numdays = 0;
            LogUtils.logDebug("BongActivityController", " getSleepStatistics  numdays  :" + numdays);
            int sleepTimeSum = 0;
            int shallowSleepTimeSum = 0;
            int deepSleepTimeSum = 0;
            int effectdays = 0;
            for (int i = 0; i < sleepItems.size(); i++) {
                // The wake-minute total is kept in sleepTimeSum and reported as the wake sum and
                // wake average.
                sleepTimeSum += ((SleepItem) sleepItems.get(i)).getWakeMinutes();
                shallowSleepTimeSum += ((SleepItem) sleepItems.get(i)).getShallowSleepMinutes();
                deepSleepTimeSum += ((SleepItem) sleepItems.get(i)).getDeepSleepMinutes();
                // A day counts when any of its three minute values is positive, so an all-zero day
                // does not dilute the averages.
                if (((SleepItem) sleepItems.get(i)).getWakeMinutes() > 0 || ((SleepItem) sleepItems.get(i)).getShallowSleepMinutes() > 0 || ((SleepItem) sleepItems.get(i)).getDeepSleepMinutes() > 0) {
                    effectdays++;
                }
            }
            // Sums are set even when no day counts; the averages are set only when at least one
            // day counted, which avoids division by zero.
            statistics.setWakeSum(sleepTimeSum);
            statistics.setShallowSleepSum(shallowSleepTimeSum);
            statistics.setDeepSleepSum(deepSleepTimeSum);
            if (effectdays != 0) {
                // Integer division drops the remainder: 1000 deep-sleep minutes over 3 counting
                // days gives an average of 333.
                statistics.setDeepSleepAvg(deepSleepTimeSum / effectdays);
                statistics.setShallowSleepAvg(shallowSleepTimeSum / effectdays);
                statistics.setWakeAvg(sleepTimeSum / effectdays);
            }
        }
        return statistics;
    }

    // Falls back to 480 while no positive value is set.
    @Override
    public int getPendingCount() {
        if (this.sleepGoal > 0) {
            return this.sleepGoal;
        }
        return 480;
    }

    // Picks a scale bound from the highest step count in the list.
    @Override
    public int saveStatistics(Statistics statistics) {
        int maxIndex = 0;
        List<CalorieItem> mCalorieItem = statistics.getCalorieItemList();
        // An empty list returns 25000 without looking at any item.
        if (mCalorieItem.size() <= 0) {
            return 25000;
        }
        for (int i = 0; i < mCalorieItem.size(); i++) {
            // The strict greater-than keeps the first of several equal maxima; the checks below
            // then bucket that maximum, so a top count of 12000 fails the 5000 and 10000 tests and
            // returns 20000, while 45000 returns 50000.
            if (((CalorieItem) mCalorieItem.get(i)).getStepCount() > ((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount()) {
                maxIndex = i;
            }
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() < 5000) {
            return 5000;
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() < 10000) {
            return 10000;
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() < 20000 && ((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() >= 10000) {
            return 20000;
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() < 30000 && ((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() >= 20000) {
            return 30000;
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() < 40000 && ((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() >= 30000) {
            return 40000;
        }
        if (((CalorieItem) mCalorieItem.get(maxIndex)).getStepCount() >= 40000) {
            return 50000;
        }
        return 25000;
    }

    @Override
    public List<RankingUser> getRankingUsers(int type) {
        List<RankingUser> users = new ArrayList<>();
        // With no access token in the session, an empty list is returned and the table is not
        // read.
        if (TextUtils.isEmpty(UserSession.getInstance().getAccessToken())) {
            return users;
        }
        Cursor cursor = null;
        ContentResolver resolver = this.resolver;
        Uri uri = UriHelper.getUserTable("table_ranking");
        // _index is the list position written by saveRankingUsers, so rows come back in the order
        // they were saved.
        String sortOrder = "_index asc";
        try {
            cursor = resolver.query(uri, null, "type=?", new String[]{"" + type}, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RankingUser user = new RankingUser();
                    user.read(cursor);
                    // Each row triggers its own friend-table query through isFriend.
                    user.setMyfriend(isFriend(user.getUserId()));
                    users.add(user);
                }
            }
        } catch (Throwable th) {
            LogUtils.logThrowable(th);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * True when at least one friend-table row has the given id as friend_id; the cursor is closed
     * on both return paths, and a null cursor counts as not a friend.
     */
    public boolean isFriend(String myId) {
        Uri uri = UriHelper.getUserTable("table_friend");
        Cursor cursor = resolver.query(uri, null, "friend_id = ? ", new String[]{myId}, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        cursor.close();
        return true;
    }

    @Override
    public void saveRankingUsers(int type, List<RankingUser> rankings) {
        // A null list leaves the table untouched, while an empty list deletes every row of this
        // type and inserts nothing.
        if (rankings != null) {
            ContentResolver resolver = this.resolver;
            Uri uri = UriHelper.getUserTable("table_ranking");
            resolver.delete(uri, "type=?", new String[]{"" + type});
            int index = 0;
            for (RankingUser ranking : rankings) {
                ContentValues values = new ContentValues();
                // Positions start at 0 and follow the list order, so reading back by _index
                // ascending restores it.
                values.put("_index", Integer.valueOf(index));
                values.put("type", Integer.valueOf(type));
                ranking.writeTo(values);
                resolver.insert(uri, values);
                index++;
            }
        }
    }

    @Override
    public List<HeartRateData> getHeartRateData(String Date) {
        List<HeartRateData> result = new ArrayList<>();
        if (!TextUtils.isEmpty(Date)) {
            Cursor cursor;
            Uri uri = UriHelper.getUserTable("table_heart_rate");
            // The user comes from the current UserSession, not from a parameter, and samples are
            // ordered by heart_rate_second from highest to lowest.
            cursor = this.resolver.query(uri, null, "date=? and userId=?", new String[]{Date, UserSession.getInstance().getUserId()}, "heart_rate_second desc");
            // The null check is part of the loop condition, so a null cursor gives an empty list
            // without an exception.
            while (cursor != null && cursor.moveToNext()) {
                HeartRateData rateData = new HeartRateData();
                rateData.read(cursor);
                result.add(rateData);
            }
            LogUtils.logError("BongActivityController", "getHeartRate size " + result.size());
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
