/*
 * Holds one period's summary for display: a first date, a date label, a day count, the current
 * calorie and sleep statistics, and per-item calorie and sleep lists. It has no logic; fields stay
 * null or zero until set, and each setter stores the given reference as is.
 */
package com.yf.smart.lenovo.entity;

import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.data.models.SleepStatistics;

import java.util.List;

public class Statistics {
    /**
     * Kept as text; no format is checked here.
     */
    private String firstDate;
    // 日期标签
    private String dateLabel;
    /**
     * Zero until set; nothing here ties it to the lengths of the item lists.
     */
    private int numberOfDays;
    // 当前Calorie统计
    private CalorieStatistics curCalorieStatistics;
    // 当前Sleep 统计
    private SleepStatistics curSleepStatistics;
    // List of CalorieItem
    private List<CalorieItem> calorieItemList;
    // List of SleepItem
    private List<SleepItem> sleepItemList;

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public CalorieStatistics getCurCalorieStatistics() {
        return curCalorieStatistics;
    }

    public void setCurCalorieStatistics(CalorieStatistics curCalorieStatistics) {
        this.curCalorieStatistics = curCalorieStatistics;
    }

    public SleepStatistics getCurSleepStatistics() {
        return curSleepStatistics;
    }

    public void setCurSleepStatistics(SleepStatistics curSleepStatistics) {
        this.curSleepStatistics = curSleepStatistics;
    }

    public List<CalorieItem> getCalorieItemList() {
        return calorieItemList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter.
     */
    public void setCalorieItemList(List<CalorieItem> calorieItemList) {
        this.calorieItemList = calorieItemList;
    }

    public List<SleepItem> getSleepItemList() {
        return sleepItemList;
    }

    public void setSleepItemList(List<SleepItem> sleepItemList) {
        this.sleepItemList = sleepItemList;
    }
}
