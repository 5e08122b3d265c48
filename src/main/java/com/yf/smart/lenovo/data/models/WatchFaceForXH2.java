/*
 * Watch face record whose stored firmware_type column comes from WatchFaceType.XH2.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.data.WatchFaceType;

/**
 * XH2表盘数据
 */
public class WatchFaceForXH2 extends WatchFaceForXH {
    @Override
    protected String getFirmWareType() {
        return WatchFaceType.XH2.getType();
    }
}
