/*
 * Response wrapper extending BaseResponse whose result field carries the HistoryListDailyData list
 * of per-day history entries.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

public class HistoryDataResult extends BaseResponse {
	private HistoryListDailyData result;

	public HistoryListDailyData getResult() {
		return result;
	}

	public void setResult(HistoryListDailyData result) {
		this.result = result;
	}
}
