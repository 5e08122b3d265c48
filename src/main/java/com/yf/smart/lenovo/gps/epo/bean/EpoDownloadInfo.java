/*
 * Serializable holder for one downloaded EPO payload: the raw bytes, a delay in milliseconds until
 * the next update, and the fragment the bytes belong to.
 */
package com.yf.smart.lenovo.gps.epo.bean;

import java.io.Serializable;

/**
 * epo下载信息
 */
public class EpoDownloadInfo implements Serializable {
    private byte[] data;
    private long nextUpdateDelayInMs;
    private EpoFragmentDataEntity epoInfo;

    public EpoDownloadInfo() {
    }

    public EpoDownloadInfo(byte[] data, long nextUpdateDelayInMs, EpoFragmentDataEntity epoInfo) {
        this.data = data;
        this.nextUpdateDelayInMs = nextUpdateDelayInMs;
        this.epoInfo = epoInfo;
    }

    public byte[] getData() {
        return data;
    }

    public long getNextUpdateDelayInMs() {
        return nextUpdateDelayInMs;
    }

    public EpoFragmentDataEntity getEpoInfo() {
        return epoInfo;
    }

    /**
     * The byte array is left out, so the logged string stays short whatever the payload size.
     */
    @Override
    public String toString() {
        String s1 = "nextUpdateDelayInMs:" + getNextUpdateDelayInMs();
        String s2 = ",epoInfo:" + epoInfo;
        return "{" + s1 + s2 + "}";
    }
}
