/*
 * Response type whose result is one BongDailyLabelsData, a wrapper around a labels list of daily
 * summaries, added to BaseResponse's fields.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

/**
 *  当天数据摘要结果
 **/
public class BongTodayDataResult extends BaseResponse {

    BongDailyLabelsData result;

    public BongDailyLabelsData getResult() {
        return result;
    }

    public void setResult(BongDailyLabelsData result) {
        this.result = result;
    }

}
