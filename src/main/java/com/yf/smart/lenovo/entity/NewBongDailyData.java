/*
 * Response wrapper that adds one DailyGain payload to the fields inherited from BaseResponse.
 */
package com.yf.smart.lenovo.entity;

import com.yf.smart.lenovo.data.models.DailyGain;

public class NewBongDailyData extends BaseResponse {

	DailyGain dailyGain;

	public DailyGain getDailyGain() {
		return dailyGain;
	}

	public void setDailyGain(DailyGain dailyGain) {
		this.dailyGain = dailyGain;
	}
}
