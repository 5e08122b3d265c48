/*
 * Names the three watch face styles and maps each to a fixed two-digit string code returned by
 * getValue.
 */
package com.yf.smart.lenovo.data;

public enum WatchClass {
    /**
     * 图形
     */
    GRAPHIC("00"),

    /**
     * 数字
     */
    NUMERIC("01"),

    /**
     * 指针
     */
    POINTER("02");

    private WatchClass(String value) {
        mValue = value;
    }

    private String mValue;

    public String getValue() {
        return mValue;
    }
}
