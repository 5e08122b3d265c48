package com.yf.smart.lenovo.util.log;

/**
 * Read through LogConfig.getMode, where FULL is the default.
 */
public enum  LogMode {
    FULL, //开启 logcat 正常打印
    NONE //关闭 logcat
}
