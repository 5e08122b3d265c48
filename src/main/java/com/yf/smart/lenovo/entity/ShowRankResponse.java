package com.yf.smart.lenovo.entity;

/**
 * Reply to the rank-privacy query: result is true when the user's ranking is closed.
 */
public class ShowRankResponse extends BaseResponse {

    private boolean result;

    public boolean getResult() {
        return result;
    }
}
