package com.yf.smart.lenovo.data.models;

import com.yf.gattlib.util.Base64Utils;
import com.yf.smart.lenovo.entity.BaseResponse;

/**
 * Reply to the sport-detail query: result is the recorded sport data, Base64 encoded as the label
 * sport data is.
 */
public class SportDataResult extends BaseResponse {

    private String result;

    public String getResult() {
        return result;
    }

    public byte[] getSportData() {
        return Base64Utils.decode(result);
    }
}
