/*
 * Keeps per-user settings as key-value rows in the config table of the user database, read and
 * written through the app's ContentResolver. Typed accessors for a selected date, a flag, a cached
 * profile and a daily calendar-sync mark all reduce to the string and int save and get methods,
 * which wrap one Row per key. One shared instance is built lazily from the GattApp context.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.data.models.UserProfileInfoResult;

import java.text.ParseException;
import java.util.Date;

/**
 * 用户配置
 */
public class UsrConfigDbUtil implements TableKey {

    private final String TAG = "UsrConfigDbUtil";
    private static UsrConfigDbUtil sInstance;
    private ContentResolver contentResolver;

    private UsrConfigDbUtil(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * Locks on every call, not only the first. The first call fixes the ContentResolver that all
     * later callers share.
     */
    public static UsrConfigDbUtil instance() {
        synchronized (UsrConfigDbUtil.class) {
            if (sInstance == null) {
                sInstance = new UsrConfigDbUtil(GattApp.getInstance().getContext());
            }
        }
        return sInstance;
    }

    /**
     * The date is stored as yyyy-MM-dd text, so the time of day is lost. A missing or unparseable
     * value falls back to the current moment rather than null.
     */
    public Date getSelectedDate() {
        String dateString = getString("selected_date");
        Date date;
        if (!TextUtils.isEmpty(dateString))
            try {
                date = TimeUtils.parseDate(dateString, "yyyy-MM-dd");
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
        else
            date = new Date();
        return date;
    }

    public void setSelectedDate(Date selectedDate) {
        // A null date stores today's date.
        saveString("selected_date", TimeUtils.formatDate(selectedDate == null ? new Date() : selectedDate, "yyyy-MM-dd"));
    }

    public void setFlagSimplyActivity(int isSimplyActivity) {
        saveInt("is_simply_activity", isSimplyActivity);
    }

    public int getFlagSimplyActivity() {
        return getInt("is_simply_activity", 0);
    }

    public UserProfileInfoResult getUserProfileResult() {
        String userProfileString = getString("user_profile");
        if (!TextUtils.isEmpty(userProfileString)) {
            // Expects the stored text to be JSON for UserProfileInfoResult. saveUserProfileResult
            // writes toString(), so the two round-trip only if that method emits such JSON.
            UserProfileInfoResult userProfileInfoResult = CustomGson.obtain().fromJson(userProfileString, UserProfileInfoResult.class);
            return userProfileInfoResult;
        } else {
            return null;
        }
    }

    public void saveUserProfileResult(UserProfileInfoResult userProfileInfoResult) {
        // A null argument throws NullPointerException here.
        saveString("user_profile", userProfileInfoResult.toString());
    }


    public boolean isCalendarSync() {
        String dateString = getString("calendarSync");
        if (!TextUtils.isEmpty(dateString)) {
            String currentDateString = TimeUtils.formatNow("yyyy-MM-dd");
            // True only on the same day markCalendarSync ran, since both sides are yyyy-MM-dd
            // strings. From the next day on it returns false until marked again.
            return currentDateString.equals(dateString);
        } else {
            return false;
        }
    }

    public void markCalendarSync() {
        saveString("calendarSync", TimeUtils.formatNow("yyyy-MM-dd"));
    }

    /**
     * Reads only the first row matching key. An error while reading columns closes the cursor and
     * reports no row, the same as a missing key or a null cursor.
     */
    private Row getRow(String key) {
        Cursor cursor = contentResolver.query(UriHelper.getUserTable(UserTable.TABLE_CONFIG),
                null,
                "key=?",
                new String[]{key},
                null);
        Row row = null;
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    row = new Row();
                    row.valueBlob = cursor.getBlob(cursor.getColumnIndex("value_blob"));
                    row.valueInt = cursor.getInt(cursor.getColumnIndex("value_int"));
                    row.valueString = cursor.getString(cursor.getColumnIndex("value_string"));
                    row.key = cursor.getString(cursor.getColumnIndex("key"));
                }
            } catch (Throwable e) {
                cursor.close();
                return null;
            }
            cursor.close();
        }
        return row;
    }

    /**
     * Each insert carries all four value columns, so fields the caller left unset go in as 0 for
     * value_int and null for the others. The key column is unique in the table.
     */
    private void saveRow(Row row) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", row.key);
        contentValues.put("value_blob", row.valueBlob);
        contentValues.put("value_int", row.valueInt);
        contentValues.put("value_string", row.valueString);
        contentResolver.insert(UriHelper.getUserTable(UserTable.TABLE_CONFIG), contentValues);
    }

    public void saveString(String key, String value) {
        Row row = new Row();
        row.key = key;
        row.valueString = value;
        saveRow(row);
    }

    public void saveInt(String key, int value) {
        Row row = new Row();
        row.key = key;
        row.valueInt = value;
        saveRow(row);
    }

    public void saveBlob(String key, byte[] value) {
        Row row = new Row();
        row.key = key;
        row.valueBlob = value;
        saveRow(row);
    }

    public String getString(String key) {
        Row row = getRow(key);
        return row != null ? row.valueString : null;
    }

    public int getInt(String key, int defaultValue) {
        Row row = getRow(key);
        // The default applies only when no row exists. A key saved with saveString still returns
        // its value_int instead of defaultValue.
        return row != null ? row.valueInt : defaultValue;
    }

    public byte[] getBlob(String key) {
        Row row = getRow(key);
        return row != null ? row.valueBlob : null;
    }

    /**
     * Holds one config row. Unset fields keep the Java defaults (null or 0), and saveRow writes
     * them as they are.
     */
    private static class Row {
        private String key;
        private int valueInt;
        private String valueString;
        private byte[] valueBlob;
    }
}
