/*
 * Parameters for a server download request: a happen date, an access token and a count of extra
 * days. It is a plain holder with no checks, and additionalDays is 0 unless set.
 */
package com.yf.smart.lenovo.data.models;

public class BongDownloadParams {

    private String happenDate;  // 服务器下载需要的时间
    private String accessToken;
    private int additionalDays; // 服务器下载需要的附加天数

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getAdditionalDays() {
        return additionalDays;
    }

    public void setAdditionalDays(int additionalDays) {
        this.additionalDays = additionalDays;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }
}
