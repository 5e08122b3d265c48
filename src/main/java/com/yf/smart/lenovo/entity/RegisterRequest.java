/*
 * Collects the registration fields through setters before the request is serialized. Only the
 * password can be read back, and the time zone is the one numeric field, so it is sent as a number
 * rather than text.
 */
package com.yf.smart.lenovo.entity;

/**
 * Body of the register call, sent as JSON with these field names.
 */
public class RegisterRequest {

    private String email;
    private String pwd;
    private String clientType;
    private String userType;
    private String appKey;
    private int registertimezone;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setRegistertimezone(int registertimezone) {
        this.registertimezone = registertimezone;
    }
}
