package com.yf.lib.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Unit conversions for the screen of the context given to init.
 */
public class DisplayUtils {
    private static DisplayUtils instance;

    private final DisplayMetrics metrics;

    private DisplayUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static void init(Context context) {
        instance = new DisplayUtils(context.getApplicationContext());
    }

    /**
     * Null until init has run.
     */
    public static DisplayUtils getInstance() {
        return instance;
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
