package com.yf.smart.lenovo.entity;

/**
 * Reply to login, register and token checks: the signed-in user's profile.
 */
public class LoginResponse extends BaseResponse {

    private UserBean result;

    public UserBean getResult() {
        return result;
    }
}
