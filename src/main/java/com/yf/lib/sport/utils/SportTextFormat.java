package com.yf.lib.sport.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text of sport times: second timestamps and paces.
 */
public class SportTextFormat {
    /**
     * Formats a timestamp in seconds with the pattern, in the default zone.
     */
    public static String formatSeconds(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /**
     * A pace in seconds as minutes and seconds: 330 gives 5'30".
     */
    public static String formatPace(int paceSeconds) {
        return String.format("%d'%02d\"", paceSeconds / 60, paceSeconds % 60);
    }
}
