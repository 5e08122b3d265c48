/*
 * Response type extending BaseResponse that carries a list of BannerData entries.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * List of BannerData.
 */
public class BannerList extends BaseResponse {

    /**
     * Starts as an empty list, so getResult returns a list rather than null until setResult
     * replaces it.
     */
    List<BannerData> result = new ArrayList<>();

    public List<BannerData> getResult() {
        return result;
    }

    public void setResult(List<BannerData> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "BannerList{" +
                "result=" + result +
                '}';
    }
}
