/*
 * Holds the firmware update details from a server reply: version, MD5 checksum, two download
 * links, an alert flag and an alert type. The fields are public and also exposed through getters
 * and setters, so both paths read and change the same state. toString prints every field.
 */
package com.yf.smart.lenovo.data.models;

public class  DownloadFirmwareResultDate {

    public String firmwareVer; // 固件版本号
    public String md5;
    public String url;         // 升级文件url地址
    public String fullUrl;         // 升级文件url地址
    public boolean alert;   // 是否有升级
    /**
     * Only stored and returned here; this class gives its values no meaning.
     */
    public int alterType;

    public DownloadFirmwareResultDate() {
    }

    public String getFirmwareVer() {
        return firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public boolean isAlert() {
        return alert;
    }

    public int getAlterType() {
        return alterType;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public void setAlterType(int alterType) {
        this.alterType = alterType;
    }

    @Override
    public String toString() {
        return "DownloadFirmwareResultDate{" +
                "firmwareVer='" + firmwareVer + '\'' +
                ", md5='" + md5 + '\'' +
                ", url='" + url + '\'' +
                ", fullUrl='" + fullUrl + '\'' +
                ", alert=" + alert +
                ", alterType=" + alterType +
                '}';
    }
}
