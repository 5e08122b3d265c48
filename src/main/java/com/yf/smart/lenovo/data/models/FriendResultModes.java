/*
 * Response type, marked Serializable, carrying a list of FriendInfomode entries as its result.
 * toString prints only that list and not the fields inherited from BaseResponse.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class FriendResultModes extends  BaseResponse implements Serializable{

    private List<FriendInfomode> result;

    public List<FriendInfomode> getResult() {
        return result;
    }

    public void setResult(List<FriendInfomode> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "FriendResultModes{" +
                "result=" + result +
                '}';
    }
}
