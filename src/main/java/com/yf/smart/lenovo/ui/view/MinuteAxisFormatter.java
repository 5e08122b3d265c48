/*
 * Labels each axis value with SettingsUtils.formatPace on the value cut to an int, so a tick at
 * 5.9 is formatted as 5.
 */
package com.yf.smart.lenovo.ui.view;

import com.yf.smart.lenovo.util.SettingsUtils;

public class MinuteAxisFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
        return SettingsUtils.formatPace((int) value);
    }
}
