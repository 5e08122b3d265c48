/*
 * Watch face record stored with a firmware_type taken from WatchFaceType.XH3.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.data.WatchFaceType;

public class WatchFaceForXH3 extends WatchFaceForXH {
    @Override
    protected String getFirmWareType() {
        return WatchFaceType.XH3.getType();
    }
}
