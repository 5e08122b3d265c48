/*
 * Stand-in for PictureSelector 2's DateUtils (com.luck.picture.lib.tools), a library that no registry
 * serves: a media length as text.
 */
package com.luck.picture.lib.tools;

import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** A length in milliseconds as minutes and seconds, such as "01:05". */
    public static String timeParse(long duration) {
        long seconds = Math.round(duration / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
