/*
 * Names the event types that BleHelper.dispatchEvent takes as its first argument.
 */
package com.yf.smart.lenovo.util.ble;

public enum  StatisticsEvent {
    on_app_create,              //应用启动
    activity_register_start,    //注册页面开始
    activity_main_tab_fragment,
    activity_statistics_tab_fragment,
    upload_original_start,
    download_statistics
}
