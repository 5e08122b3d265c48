/*
 * Stores and loads standard-rate data for the session user through content-provider tables. A
 * single rate lives in the config table under the key standard_rate, and downloaded rates live in
 * a per-date table. Reads return an object or map that is never null, even when nothing is stored,
 * and log provider errors. Saving the downloaded rates deletes the table first, then bulk-inserts
 * the whole new set. The rate count is derived from the user's registration date.
 */
package com.yf.smart.lenovo.bong.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.yf.gattlib.util.LogUtils;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.data.RootConfigDBUtil;
import com.yf.smart.lenovo.data.UriHelper;
import com.yf.smart.lenovo.data.UsrConfigDbUtil;
import com.yf.smart.lenovo.data.models.DownloadStandardRate;
import com.yf.smart.lenovo.data.models.StandardRate;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StandardRateStore extends StandardRateCache {
    private ContentResolver resolver;
    private RootConfigDBUtil rootDb;
    private UsrConfigDbUtil userDb;

    private void initialize() {
    }

    public StandardRateStore(Context context) {
        resolver = context.getContentResolver();
        userDb = UsrConfigDbUtil.instance();
        rootDb = RootConfigDBUtil.instance();
    }

    @Override
    public int getStandardRateCount() {
        // Never below 1: registering today gives 1, and a registration date in the future is
        // raised to 1.
        int days = calcRegisterDays();
        if (days < 1) {
            days = 1;
        }

        return days;
    }

    @Override
    public void clearStandardRates() {
        initialize();
    }

    // Days since registration, counting the registration day; 7 when the date is unknown
    private int calcRegisterDays() {
        String registerDate = UserSession.getInstance().getRegisterDate();
        // Used when the date is empty or cannot be parsed.
        int days = 7;
        if (!TextUtils.isEmpty(registerDate)) {
            registerDate.trim();
            if (!TextUtils.isEmpty(registerDate)) {
                String[] array = registerDate.split(" ");
                // Keeps only the text before the first space, dropping any time part.
                registerDate = array[0];
                if (!TextUtils.isEmpty(registerDate)) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date date = format.parse(registerDate);
                        // The date parses to local midnight, and integer division counts whole
                        // days elapsed; 36 hours later gives 1 + 1 = 2.
                        days = 1 + (int) ((System.currentTimeMillis() - date.getTime()) / 86400000L);
                    } catch (ParseException e) {
                        LogUtils.logDebug("UserAccount", "decode register date error" + registerDate);
                    }
                }
            }
        }

        return days;
    }

    @Override
    public String getStandardRateVersion() {
        return rootDb.getUserId();
    }

    @Override
    public StandardRate getStandardRate() {
        String userId = UserSession.getInstance().getUserId();
        // Matches the config row keyed standard_rate for the session user; only the first matching
        // row is read into the item.
        Cursor cursor = resolver.query(UriHelper.getUserTable("table_config"), null, "key=? AND userId = ?", new String[]{"standard_rate", userId}, null);
        StandardRate item = new StandardRate();
        item.setUserId(getStandardRateVersion());
        if (cursor != null && cursor.moveToFirst()) {
            try {
                item.read(cursor);
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no stored row, the item gets an empty array, so callers still receive a rate
            // object.
            item.setStandardRate(new int[0]);
        }

        return item;
    }

    @Override
    public HashMap<String, DownloadStandardRate> getStandardRates() {
        Uri standardRateUri = UriHelper.getUserTable("table_standard_rate");
        String userId = UserSession.getInstance().getUserId();
        Cursor cursor = null;
        HashMap<String, DownloadStandardRate> map = new HashMap<String, DownloadStandardRate>();

        try {
            cursor = resolver.query(standardRateUri, null, "userId = ?", new String[]{userId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String dateString = cursor.getString(cursor.getColumnIndex("date"));
                    // Keys are dates reformatted to yyyy-MM-dd, so two rows with the same day
                    // share a key and the later one wins.
                    String newDate = TimeUtils.reformatDateTime("yyyy-MM-dd", dateString);
                    DownloadStandardRate bean = new DownloadStandardRate();
                    bean.read(cursor);
                    map.put(newDate, bean);
                }
            }
        } catch (Throwable e) {
            // A failure mid-read is logged, and the rows read so far are still returned.
            LogUtils.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    @Override
    public void saveStandardRates(HashMap<String, DownloadStandardRate> map) {
        if (map != null) {
            Uri standardRateUri = UriHelper.getUserTable("table_standard_rate");
            // The delete has no selection, so every row under this URI goes before the new set is
            // inserted; a null map leaves the table untouched.
            resolver.delete(standardRateUri, null, null);
            List<DownloadStandardRate> list = new ArrayList<DownloadStandardRate>();

            // Only the values are kept; each rate writes its own columns, including its date.
            for (Object path : map.keySet()) {
                String s = path.toString();
                DownloadStandardRate rate = map.get(s);
                list.add(rate);
            }

            if (list.size() >= 0) {
                // An empty map gives a zero-length array, so the table ends up empty after the
                // delete.
                ContentValues[] values = new ContentValues[list.size()];
                LogUtils.logDebug("UserAccount", "downloadStandardRateList  size :" + list.size());
                int i = 0;

                for (DownloadStandardRate rate : list) {
                    values[i] = new ContentValues();
                    rate.writeTo(values[i]);
                    i++;
                }

                resolver.bulkInsert(standardRateUri, values);
            }
        }
    }

    @Override
    public void saveStandardRate(StandardRate rate) {
        if (rate != null) {
            ContentValues values = new ContentValues();
            // A null rate is ignored; otherwise the rate writes its own columns and is inserted as
            // a new config row.
            rate.writeTo(values);
            resolver.insert(UriHelper.getUserTable("table_config"), values);
        }
    }
}
