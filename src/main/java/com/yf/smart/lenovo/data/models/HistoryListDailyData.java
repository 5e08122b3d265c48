/*
 * Carries the labelDays list of HistoryDailyData entries; it stays null until setLabelDays is
 * called.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

public class HistoryListDailyData {
	private List<HistoryDailyData> labelDays;

	public List<HistoryDailyData> getLabelDays() {
		return labelDays;
	}

	public void setLabelDays(List<HistoryDailyData> labelDays) {
		this.labelDays = labelDays;
	}
}
