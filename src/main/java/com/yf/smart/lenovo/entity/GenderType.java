/*
 * Maps the string codes "0", "1" and "2" to gender constants; getType scans the constants and
 * returns null for any other code, including null.
 */
package com.yf.smart.lenovo.entity;

public enum GenderType {
    Male("0"), Female("1"), OTHER("2");

    String value;

    GenderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static GenderType getType(String code) {
        for (GenderType genderType : values()) {
            if (genderType.getValue().equals(code)) {
                return genderType;
            }
        }
        return null;
    }
}
