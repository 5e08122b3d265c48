/*
 * Maps each firmware type string stored in the firmware_type column to a watch-face kind string,
 * and fromType does the reverse lookup from a stored type.
 */
package com.yf.smart.lenovo.data;

public enum WatchFaceType {
    XH3S("XH3S", "2"),
    XH3("XH3", "2"),
    XH2("XH2", "1"),
    WD03("WD03", "3");
    private String mType;
    private String mWatchFaceKind;
    WatchFaceType(String type, String watchFaceKind) {
        mType = type;
        mWatchFaceKind = watchFaceKind;
    }

    public String getType() {
        return mType;
    }

    public String getWatchFaceKind() {
        return mWatchFaceKind;
    }

    /**
     * Scans the constants, comparing mType with case-sensitive equals; an unknown or null type
     * returns null. XH3 and XH3S share the kind "2", so a kind alone does not identify a single
     * constant.
     */
    public static WatchFaceType fromType(String type) {
        WatchFaceType[] values = WatchFaceType.values();
        for (WatchFaceType value : values) {
            if (value.mType.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
