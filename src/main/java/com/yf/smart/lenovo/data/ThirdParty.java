/*
 * Lists third-party login providers, each carrying the type string returned by getOpenType;
 * FACEBOOK is the only constant.
 */
package com.yf.smart.lenovo.data;

public enum ThirdParty {
    FACEBOOK("FACEBOOK");

    private String mOpenType;

    ThirdParty(String openType) {
        this.mOpenType = openType;
    }

    /**
     * 获取第三方提供的标签
     */
    public String getOpenType() {
        return this.mOpenType;
    }
}
