/*
 * Watch face record that is tagged with the WD03 firmware type when written to the database.
 */
package com.yf.smart.lenovo.data.models;

import com.yf.smart.lenovo.data.WatchFaceType;

/**
 * WD03表盘数据
 */
public class WatchFaceForWD03 extends WatchFaceForXH {
    @Override
    protected String getFirmWareType() {
        return WatchFaceType.WD03.getType();
    }
}
