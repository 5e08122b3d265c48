/*
 * Response type whose result is one DownloadResourceResultDate, added to the fields inherited from
 * BaseResponse, with no other logic.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

public class DownloadResourceResult extends BaseResponse {

    DownloadResourceResultDate result;

    public DownloadResourceResultDate getResult() {
        return result;
    }

    public void setResult(DownloadResourceResultDate result) {
        this.result = result;
    }
}
