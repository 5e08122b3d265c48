package com.yf.smart.lenovo.util;

public class PercentageUtils {

    /**
     * value as a whole percentage of total, rounded down; 0 when total is 0.
     */
    public static int toPercent(int value, int total) {
        return total == 0 ? 0 : value * 100 / total;
    }
}
