/*
 * Holds no fields, so only its type carries any meaning.
 */
package com.yf.smart.lenovo.event;

import com.yf.lib.stub.Stub;

/**
 * 下载最新的固件
 *
 */
public class DownloadFirmwareEvent extends Stub {
    public DownloadFirmwareEvent() {
    }
}
