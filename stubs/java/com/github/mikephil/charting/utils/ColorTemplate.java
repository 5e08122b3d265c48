// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.utils.ColorTemplate (library not
// served by the registry).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
