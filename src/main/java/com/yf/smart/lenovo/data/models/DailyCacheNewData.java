/*
 * Pairs a BongDailyData summary with a list of activity labels and a list of heart-rate points as
 * one cache entry. The constructor stores the three references as given, with no copying or null
 * checks, so later changes to the passed lists show through the getters. This labelDays list is a
 * separate reference from the labelDays field inside BongDailyData.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

public class DailyCacheNewData {

    private BongDailyData bongDailyData;
    private List<ActivityLabelDate> labelDays;

    private List<HeartRateData> listHeartRatePoints;

    public List<HeartRateData> getListHeartRatePoints() {
        return listHeartRatePoints;
    }

    public void setListHeartRatePoints(List<HeartRateData> listHeartRatePoints) {
        this.listHeartRatePoints = listHeartRatePoints;
    }

    public DailyCacheNewData(BongDailyData bongDailyData, List<ActivityLabelDate> labelDays, List<HeartRateData> heartRatePoints) {
        this.bongDailyData = bongDailyData;
        this.labelDays = labelDays;
        this.listHeartRatePoints = heartRatePoints;
    }

    public BongDailyData getBongDailyData() {
        return bongDailyData;
    }

    public void setBongDailyData(BongDailyData bongDailyData) {
        this.bongDailyData = bongDailyData;
    }

    public List<ActivityLabelDate> getLabelDays() {
        return labelDays;
    }

    public void setLabelDays(List<ActivityLabelDate> labelDays) {
        this.labelDays = labelDays;
    }
}
