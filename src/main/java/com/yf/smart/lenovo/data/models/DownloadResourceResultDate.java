package com.yf.smart.lenovo.data.models;

/**
 * A watch resource (font) the server offers: its id, version, download URL and MD5.
 */
public class DownloadResourceResultDate {

    private int id;
    private int fontVersion;
    private String fullUrl;
    private String md5;

    public int getId() {
        return id;
    }

    public int getFontVersion() {
        return fontVersion;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getMd5() {
        return md5;
    }
}
