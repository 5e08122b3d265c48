/*
 * Response type carrying a list of DownloadStandardRate records as its result. toString prints
 * only that list, through each element's own toString, and not the inherited fields.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.List;

/**
 *  心率
 **/
public class DownloadStandardRateResult extends BaseResponse {

    public List<DownloadStandardRate> result;

    public List<DownloadStandardRate> getResult() {
        return result;
    }

    public void setResult(List<DownloadStandardRate> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "DownloadStandardRateResult{" +
                "result=" + result +
                '}';
    }
}
