/*
 * Server result carrying a list of SleepItem days and a maxHighValue, which getMaxSleepMinutes
 * returns; this class has no setters for either field.
 */
package com.yf.smart.lenovo.data.models;

import java.util.List;

public class SleepStatisticsResult extends ServerResult {
	private List<SleepItem> days;

	private int maxHighValue;

	public int getMaxSleepMinutes() {
		return maxHighValue;
	}

	public List<SleepItem> getDays() {
		return days;
	}
}
