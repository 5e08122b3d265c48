/*
 * Static helpers for settings screens: text checks and formatting, conversion of measurements to
 * the chosen display units, and device settings kept in GattApp's preferences under fixed keys.
 * Feature checks read the connected watch's firmware string from getUserAccount, take the digits
 * after its last dot as a version, and compare them with a per-model minimum from ProductLookup.
 * The stored value "unit_km_mile" steers every distance, altitude, pace and weight helper: 0
 * selects miles, feet and pounds, and any other value selects metric. setNightAlarm,
 * getNightAlarmStatus and shouldShowDisturbTip share the night-alarm status and the stamp of when
 * it was turned on.
 */
package com.yf.smart.lenovo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.util.ProductLookup;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsUtils {

    /**
     * The address must match Android's e-mail pattern in full, as the register panel checks it, so
     * that an address it registers can log in and reset its password.
     */
    public static Boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts tab, line feed, carriage return and the XML 1.0 character ranges; each char is
     * tested on its own.
     */
    private static boolean isValidXmlChar(char c) {
        return c == 0x9 || c == 0xa || c == 0xd || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * 判断字符串中是否包含特殊字符
     *
     * @param chars 传入的字符串
     * @return true 是，包含特殊字符
     */
    public static boolean containsInvalidXmlChar(String chars) {
        // Stops at the first rejected char; an empty string gives false and a null one throws
        // NullPointerException.
        boolean result = false;
        for (int i = 0, len = chars.length(); i < len; i++) {
            if (!isValidXmlChar(chars.charAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each byte becomes two lowercase hex digits preceded by a space, so {0x0A, (byte) 0xFF} gives
     * " 0a ff" with a leading space, and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        String re = "";
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns a signed byte into 0 to 255; without it (byte) 0xFF would print as
            // ffffffff.
            int oneByte = bytes[i] & 0xff;
            String tmp = Integer.toHexString(oneByte);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }
            re += " " + tmp;
        }
        return re;
    }

    /**
     * Sends the phone's zone offset to the server for the logged-in user, using
     * getTimeZoneQuarterHours while the device is in DFU mode and getTimeZoneHours otherwise. The
     * user bean keeps the new value only after the server reports success; without a user bean
     * nothing is sent.
     */
    public static void syncTimeZone(LenovoApplication lenovoApplication) {
        int timezoneChange;
        if (GattApp.getInstance().getGattInstance().isDfuMode()) {
            timezoneChange = DateTimeUtils.getTimeZoneQuarterHours();
        } else {
            timezoneChange = DateTimeUtils.getTimeZoneHours();
        }
        final int finalTimeZone = timezoneChange;
        if (lenovoApplication.getUserBean() != null) {
            LogUtils.logDefault("WeloopActivity Utils timezoneChange = " + timezoneChange);
            ServerApi.getInstance().setTimezone(lenovoApplication.getApplicationContext(), lenovoApplication.getUserBean().getAccessToken(), finalTimeZone + "", new Callback<Object>() {
                @Override
                public void onResult(Object data) {
                    lenovoApplication.getUserBean().setTimeZone(finalTimeZone + "");
                    LogUtils.logDefault("WeloopActivity Utils timezoneChange success =" + finalTimeZone);
                }

                @Override
                public void onFailure(String message) {
                    LogUtils.logDefault("WeloopActivity Utils timezoneChange fail");
                }
            }, Object.class);
        } else {
            LogUtils.logDefault("WeloopActivity Utils timezoneChange UserBean is null");
        }
    }

    // 获取app渠道号
    public static String getAppFlavorCode(Context context) {

        // Any package name not listed keeps code "2"; the first two names share one code.
        String appCode = "2";

        if (context.getApplicationInfo().packageName.equals("com.yf.smart.lenovo")
                || context.getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
            appCode = "4";
        } else if (context.getApplicationInfo().packageName.equals("com.brinorix.smart.kivalo")) {

            appCode = "5";
        } else if (context.getApplicationInfo().packageName.equals("com.yf.smart.joroto")) {
            appCode = "7";
        }
        return appCode;
    }


    /**
     * Adding 0.5 before the cast rounds positive results to the nearest pixel: 11 dp at density
     * 1.5 gives 16.5 + 0.5, so 17.
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * str is compiled as a regular expression, not taken literally, so "." colours every character
     * and a malformed pattern throws PatternSyntaxException; each non-overlapping match gets its
     * own span.
     */
    public static SpannableString highlightText(int color, String sbuffer, String str) {
        SpannableString msp = new SpannableString(sbuffer);
        Pattern redstr = Pattern.compile(str);
        Matcher matcher = redstr.matcher(msp);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            /**
             * start 表示开始的位置
             * end 表示结束的位置
             * new ForegroundColorSpan(color) 改变颜色
             * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE 字符不能扩展
             */
            msp.setSpan(
                    new ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return msp;
    }


    //压缩保存图片
    public static boolean saveBitmap(Bitmap bm, String picName) {
        // Writes a JPEG at quality 100 to the path in picName, overwriting any file there; on
        // failure it prints the stack trace and returns false.
        try {
            FileOutputStream out = new FileOutputStream(picName);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String cachedText = "";
    /**
     * Fallback for getUnitKmMile when nothing is stored; 1 means metric because only 0 selects
     * imperial units. The field is public and mutable, so changing it changes what later reads
     * return.
     */
    public static int defaultUnitKmMile = 1;
    /**
     * Fallback for getTimeFormat when "time_12_24" is unset.
     */
    public static int defaultTimeFormat = 1;

    /**
     * Returns the connected watch's firmware version ("model.version", e.g. "46.26"), or "" when
     * in DFU mode, when none is known, or when any lookup throws. It never returns null.
     */
    public static String getUserAccount() {
        String account = "";
        GattInstance gattInstance = GattApp.getInstance().getGattInstance();
        try {
            if (!gattInstance.isDfuMode()) {
                if (!TextUtils.isEmpty(gattInstance.getDeviceClient().getFirmwareVersion())) {
                    account = gattInstance.getDeviceClient().getFirmwareVersion();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    public static boolean isBasicFirmwareSupported() {
        boolean result = false;
        String account = getUserAccount();
        int depVersion = 0;
        try {
            // Firmware "46.26" yields 26. A string with no dot is parsed whole because lastIndexOf
            // returns -1, and unparseable text leaves depVersion at 0. The other feature checks
            // repeat the same parse.
            String version = account.substring(account.lastIndexOf(".") + 1, account.length()).trim();
            depVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }

        // Models not named in the switch report false whatever the version.
        final ProductLookup.ProductModel productModel = ProductLookup.fromCode(account);
        switch (productModel) {
            case Lenovo_G10:
                result = depVersion >= 26;
                break;
            case Joroto_Now2:
                result = depVersion >= 9;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Same parse as isBasicFirmwareSupported, with a lower minimum for the first model and a third
     * model added.
     */
    public static boolean isExtendedFirmwareSupported() {
        boolean result = false;
        String account = getUserAccount();
        int depVersion = 0;
        try {
            String version = account.substring(account.lastIndexOf(".") + 1, account.length()).trim();
            depVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }
        final ProductLookup.ProductModel productModel = ProductLookup.fromCode(account);
        switch (productModel) {
            case Lenovo_G10:
                result = depVersion >= 25;
                break;
            case Joroto_Now2:
                result = depVersion >= 9;
                break;
            case Lenovo_XH3S:
                result = depVersion >= 18;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 0 selects miles, feet and pounds in the helpers below; with no stored value
     * defaultUnitKmMile is returned.
     */
    public static int getUnitKmMile() {
        return GattApp.getInstance().getPreferences().getInt("unit_km_mile", defaultUnitKmMile);
    }

    public static void setUnitKmMile(int unit) {
        GattApp.getInstance().getPreferences().put("unit_km_mile", unit);
    }

    public static int getTimeFormat() {
        return GattApp.getInstance().getPreferences().getInt("time_12_24", defaultTimeFormat);
    }

    public static void setTimeFormat(int format) {
        GattApp.getInstance().getPreferences().put("time_12_24", format);
    }

    public static byte[] getNoonBreakNotDisturb() {
        byte[] data = GattApp.getInstance().getPreferences().getBytes("noon_break_not_disturb");
        // A stored array is returned as is. Otherwise a new default array is built on each call,
        // so a caller can change the result without touching later defaults.
        return data == null ? getDefaultNoonBreakNotDisturb() : data;
    }

    public static void setNoonBreakNotDisturb(byte[] data) {
        GattApp.getInstance().getPreferences().put("noon_break_not_disturb", data);
    }

    public static byte[] getDefaultNoonBreakNotDisturb() {
        return new byte[]{12, 0, 14, 0, 0};
    }

    /**
     * For the two models tested below, the stored value is ignored and the model default is always
     * returned. Any other model gets the stored array or, if none, the default.
     */
    public static byte[] getSleepMonitorTime() {
        byte[] data = GattApp.getInstance().getPreferences().getBytes("sleep_monitor_time");
        byte[] result = data == null ? getDefaultSleepMonitorTime() : data;
        ProductLookup.ProductModel productModel = ProductLookup.fromCode(getUserAccount());
        return productModel == ProductLookup.ProductModel.Lenovo_XH3S
                || productModel == ProductLookup.ProductModel.Lenovo_WD03 ? getDefaultSleepMonitorTime() : result;
    }

    public static void setSleepMonitorTime(byte[] data) {
        GattApp.getInstance().getPreferences().put("sleep_monitor_time", data);
    }

    /**
     * Defaults split by model the same way as getSleepMonitorTime; any model outside those two
     * gets the first array.
     */
    public static byte[] getDefaultSleepMonitorTime() {
        byte[] result = new byte[5];
        ProductLookup.ProductModel productModel = ProductLookup.fromCode(getUserAccount());
        if (productModel != ProductLookup.ProductModel.Lenovo_XH3S
                && productModel != ProductLookup.ProductModel.Lenovo_WD03) {
            result[0] = 20;
            result[1] = 0;
            result[2] = 8;
            result[3] = 0;
            result[4] = 1;
        } else {
            result[0] = 0;
            result[1] = 0;
            result[2] = 23;
            result[3] = 59;
            result[4] = 1;
        }
        return result;
    }

    /**
     * One model reports support at any version, the other two need the minimums shown, and
     * unlisted models get false.
     */
    public static boolean isNightAlarmSupported() {
        boolean result = false;
        String account = getUserAccount();
        int depVersion = 0;
        try {
            String version = account.substring(account.lastIndexOf(".") + 1, account.length()).trim();
            depVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }
        final ProductLookup.ProductModel productModel = ProductLookup.fromCode(account);
        switch (productModel) {
            case Lenovo_G10:
                result = depVersion >= 19;
                break;
            case Lenovo_XH3S:
                result = depVersion >= 12;
                break;
            case Lenovo_WD03:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Stores the raw bytes, then the status derived by isNightAlarmValid. Each save of an enabled
     * alarm restamps the open time, which restarts the wait in shouldShowDisturbTip.
     */
    public static void setNightAlarm(byte[] data) {
        GattPreferences preferences = GattApp.getInstance().getPreferences();
        preferences.put("night_alarm", data);
        boolean enabled = isNightAlarmValid(data);
        preferences.put("night_alarm_status", enabled);
        if (enabled) {
            saveDisturbOpenTime();
        } else {
            clearDisturbOpenTime();
        }
    }

    // 数据为空或含有 0xff 时视为未开启
    public static boolean isNightAlarmValid(byte[] data) {
        boolean result = false;
        if (data != null && data.length != 0) {
            for (int i = 0; i < data.length; i++) {
                // The mask makes the check match byte -1, the signed form of 0xff: {1, 2, 3} is
                // valid, {1, (byte) 0xFF} is not.
                if ((data[i] & 0xff) == 255) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public static boolean getNightAlarmStatus() {
        return GattApp.getInstance().getPreferences().getBoolean("night_alarm_status", false);
    }

    public static void saveDisturbOpenTime() {
        GattApp.getInstance().getPreferences().put("disturb_open_time", System.currentTimeMillis());
    }

    public static void clearDisturbOpenTime() {
        GattApp.getInstance().getPreferences().put("disturb_open_time", 0L);
    }

    /**
     * Gives true only when the user has not opted out, the night alarm is on, and its open stamp
     * is at least 259200000 ms old, that is 3 × 86,400,000. A missing stamp is set now and false
     * is returned, so the wait starts on the first check; an alarm that is off clears the stamp.
     * Because of Math.abs, a clock set three days back also counts.
     */
    public static boolean shouldShowDisturbTip() {
        boolean result = false;
        if (!isDisturbOpenNotTip()) {
            if (getNightAlarmStatus()) {
                long openTime = GattApp.getInstance().getPreferences().getLong("disturb_open_time", 0L);
                if (openTime == 0L) {
                    saveDisturbOpenTime();
                } else if (Math.abs(System.currentTimeMillis() - openTime) >= 259200000L) {
                    // 已开启超过三天
                    result = true;
                }
            } else {
                clearDisturbOpenTime();
            }
        }
        return result;
    }

    /**
     * true silences the tip in shouldShowDisturbTip until it is set back to false.
     */
    public static void setDisturbOpenNotTip(boolean notTip) {
        GattApp.getInstance().getPreferences().put("disturb_open_not_tip", notTip);
    }

    public static boolean isDisturbOpenNotTip() {
        return GattApp.getInstance().getPreferences().getBoolean("disturb_open_not_tip", false);
    }

    /**
     * One model needs version 13, the other works at any version, and all others report false.
     */
    public static boolean isVibrationSwitchSupported() {
        boolean result = false;
        String account = getUserAccount();
        int depVersion = 0;
        try {
            String version = account.substring(account.lastIndexOf(".") + 1, account.length()).trim();
            depVersion = Integer.parseInt(version);
        } catch (Exception e) {
        }
        final ProductLookup.ProductModel productModel = ProductLookup.fromCode(account);
        switch (productModel) {
            case Lenovo_XH3S:
                result = depVersion >= 13;
                break;
            case Lenovo_WD03:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    public static int getVibrationSwitch() {
        // Returns 1 when nothing has been stored.
        return GattApp.getInstance().getPreferences().getInt("vibration_switch", 1);
    }

    public static void setVibrationSwitch(int value) {
        GattApp.getInstance().getPreferences().put("vibration_switch", value);
    }

    /**
     * Takes kilometres, converts to miles when the unit is 0, then rounds half up at the given
     * number of decimals: 10 km as miles at precision 1 is 6.213712, so 6.2. The BigDecimal holds
     * the exact binary double, so 1.005 at precision 2 rounds to 1.0.
     */
    public static double roundDistance(double km, int precision) {
        double result;
        if (getUnitKmMile() == 0) {
            result = new BigDecimal(kmToMile(km)).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            result = new BigDecimal(km).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return result;
    }

    /**
     * The rounded BigDecimal prints its trailing zeros, so 5 km at precision 2 reads "5.00",
     * followed by format and the unit label.
     */
    public static String formatDistance(double km, Context mContext, int precision, String format) {
        String result;
        if (getUnitKmMile() == 0) {
            result = new BigDecimal(kmToMile(km)).setScale(precision, BigDecimal.ROUND_HALF_UP) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_mile);
        } else {
            result = new BigDecimal(km).setScale(precision, BigDecimal.ROUND_HALF_UP) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_km);
        }
        return result;
    }

    private static double kmToMile(double value) {
        return value * 0.6213712;
    }

    /**
     * Metres become feet when the unit is 0: 100 m at precision 0 is 328.08399, so 328.
     */
    public static double roundAltitude(double meter, int precision) {
        double result;
        if (getUnitKmMile() == 0) {
            result = new BigDecimal(mToFt(meter)).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            result = new BigDecimal(meter).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return result;
    }

    /**
     * Built like formatDistance, with feet or metre labels.
     */
    public static String formatAltitude(double meter, Context mContext, int precision, String format) {
        String result;
        if (getUnitKmMile() == 0) {
            result = new BigDecimal(mToFt(meter)).setScale(precision, BigDecimal.ROUND_HALF_UP) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_ft);
        } else {
            result = new BigDecimal(meter).setScale(precision, BigDecimal.ROUND_HALF_UP) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_m);
        }
        return result;
    }

    private static double mToFt(double value) {
        return value * 3.28083990;
    }

    /**
     * When the unit is 0 the value is multiplied by 0.3048 before rounding, so 100 at precision 2
     * gives 30.48.
     */
    public static double roundShortDistance(double m, int precision) {
        double result = 0;
        if (getUnitKmMile() == 0) {
            result = new BigDecimal(feetToMeters(m)).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            result = new BigDecimal(m).setScale(precision, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return result;
    }

    private static double feetToMeters(double value) {
        return value * 0.3048;
    }


    /**
     * pace is seconds per kilometre; for unit 0 it becomes seconds per mile, truncated by the
     * cast. Seconds are not zero-padded: 300 becomes 482.8, so 482, shown as 8'2".
     */
    public static String formatPace(int pace) {
        String result;
        if (getUnitKmMile() == 0) {
            pace = (int) convertPaceToMile(pace);
        }
        int minute = pace / 60;
        int second = pace % 60;
        result = String.format("%d'%d\"", minute, second);
        return result;
    }

    /**
     * Same conversion and layout as formatPace, plus format and a per-mile or per-kilometre label.
     */
    public static String formatPaceWithUnit(int pace, Context mContext, String format) {
        String result;
        if (getUnitKmMile() == 0) {
            int value = (int) convertPaceToMile(pace);
            int minute = value / 60;
            int second = value % 60;
            result = String.format("%d'%d\"", minute, second) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_mile_speed);
        } else {
            int minute = pace / 60;
            int second = pace % 60;
            result = String.format("%d'%d\"", minute, second) + format + mContext.getApplicationContext().getResources().getString(R.string.unit_km_speed);
        }
        return result;
    }

    private static double convertPaceToMile(int pace) {
        return pace * 1.609344;
    }


    /**
     * Converts kilograms to pounds rounded to two places when the unit is 0: 70 kg shows as
     * 154.32.
     */
    public static double toDisplayWeight(double value) {
        double result;
        if (getUnitKmMile() == 0) {
            result = kgToLb(value);
        } else {
            result = value;
        }
        return result;
    }

    public static double fromDisplayWeight(double value) {
        // The inverse of toDisplayWeight: 154.32 lb comes back as 69.9983…, which rounds to 70.0,
        // so the round trip holds at two decimals.
        return getUnitKmMile() == 0 ? lbToKg(value) : value;
    }

    private static double kgToLb(double kg) {
        return new BigDecimal(kg * 2.2046226).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private static double lbToKg(double lb) {
        return new BigDecimal(lb * 0.4535924).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * ROUND_HALF_UP rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3; intValue keeps
     * only the low 32 bits of a value too big for int.
     */
    public static int roundDoubleToInt(double value) {
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static int cmToFeet(double cm) {
        // Whole feet of the rounded total inches, so 180 cm (71 in) gives 5 and 182 cm (72 in) 6.
        return roundDoubleToInt(cm / 2.54) / 12;
    }

    public static int cmToInchRemainder(double cm) {
        // Inches left over after whole feet of the rounded total: 180 cm gives 11, 182 cm 0.
        return roundDoubleToInt(cm / 2.54) % 12;
    }

    /**
     * The inverse of cmToFeet and cmToInchRemainder up to rounding: 5 ft 11 in gives 180.34 cm,
     * which maps back to 5 and 11.
     */
    public static double feetInchesToCm(int feet, int inches) {
        return feet * 30.48 + inches * 2.54;
    }

    /**
     * Computes exactly what roundDoubleToInt does.
     */
    public static int roundToIntValue(double value) {
        return new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
