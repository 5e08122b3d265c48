package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

/**
 * Reply to a feedback picture upload: result is the uploaded picture's URL.
 */
public class FeedbackPicData extends BaseResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
