/*
 * Response type that adds a list of BongDailyData summaries, as its result field, to what
 * BaseResponse holds.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

/**
 *  当天数据摘要结果
 **/
public class BongDailyDataResult extends BaseResponse {

    private List<BongDailyData> result;

    public List<BongDailyData> getResult() {
        return result;
    }

    public void setResult(List<BongDailyData> result) {
        this.result = result;
    }
}
