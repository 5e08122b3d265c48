/*
 * Turns axis values into whole-number labels and leaves zero and anything above maxValue blank:
 * with maxValue 10, 7.6 shows "7" and 11 shows nothing.
 */
package com.yf.smart.lenovo.ui.view;

public class IntegerAxisFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {
    private int maxValue;

    public IntegerAxisFormatter(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        return value != 0 && value <= maxValue ? Integer.toString((int) value) : "";
    }
}
