/*
 * Response type whose result is one DownloadFirmwareResultDate holding the firmware update
 * details, alongside BaseResponse's fields.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

public class DownloadFirmwareResult extends BaseResponse {

    DownloadFirmwareResultDate result;

    public DownloadFirmwareResultDate getResult() {
        return result;
    }

    public void setResult(DownloadFirmwareResultDate result) {
        this.result = result;
    }
}
