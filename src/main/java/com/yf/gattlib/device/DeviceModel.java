package com.yf.gattlib.device;

import android.os.Build;

/**
 * Checks on the phone this runs on, by its model name.
 */
public final class DeviceModel {

    private DeviceModel() {
    }

    public static boolean isM353() {
        return "M353".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isM351() {
        return "M351".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isMx4() {
        return "MX4".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isMx4Pro() {
        return "MX4 Pro".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isVivoX710l() {
        return "vivo X710L".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isH60Prefix() {
        return Build.MODEL != null && Build.MODEL.startsWith("H60");
    }

    /**
     * True where the LE scan API is there to use; older phones fall back to classic discovery.
     */
    public static boolean requiresLegacyScan() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
