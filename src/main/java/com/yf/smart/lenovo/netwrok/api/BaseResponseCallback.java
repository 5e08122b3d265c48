/*
 * Adapts Callback to BaseResponse results, reducing every outcome to one onFinished flag that is
 * true only when the response code equals the SUCCESS code.
 */
package com.yf.smart.lenovo.netwrok.api;

import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;

public abstract class BaseResponseCallback implements Callback<BaseResponse>{

    @Override
    public void onResult(BaseResponse result) {
        // The comparison starts from the SUCCESS code, so a null result code gives false.
        if (ResponseCode.SUCCESS.getCode().equals(result.getCode()))
            onFinished(true);
        else
            onFinished(false);
    }

    /**
     * 接口请求完成，是成功还是失败
     *
     * @param isSuccess 接口是否返回成功，result.code为成功码时为true，否则为false
     */
    protected abstract void onFinished(boolean isSuccess);

    @Override
    public void onFailure(String errorMessage) {
        // Transport failures also report false, and their message is dropped.
        onFinished(false);
    }
}
