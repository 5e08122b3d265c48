/*
 * Static helpers that read and write watch-face rows in one table, reached through the app's
 * content resolver. Every reader filters on the firmware_type column using
 * WatchFaceType.getType(), builds the model subclass that matches that firmware for each row, and
 * fills it with read(cursor). There are four families of readers. Single lookups return the first
 * matching row or null. "Latest" lists sort by the no column descending, "hottest" lists sort by
 * download_count descending, and by-class lists also filter the type column. saveWatchFaces writes
 * a batch through bulkInsert, and delAllWatchFacesFromDB clears the whole table.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.smart.lenovo.data.models.WatchFaceForWD03;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.data.models.WatchFaceForXH2;
import com.yf.smart.lenovo.data.models.WatchFaceForXH3;
import com.yf.smart.lenovo.data.models.WatchFaceForXH3S;

import java.util.ArrayList;
import java.util.List;

/**
 * The class holds no state, and every reader opens and closes its own cursor before returning, so
 * calls can be made in any order.
 */
public class WatchFaceManager {
    /**
     * The XH2 lookup matches watchNo against the no column, while the XH3, XH3S and WD03 lookups
     * match it against server_id, so the same string can find different rows depending on the
     * firmware.
     */
    public static WatchFaceForXH getXH2WatchFaceByWatchNo(Context context, String watchNo) {
        WatchFaceForXH watchFace = null;
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND no=?",
                new String[]{WatchFaceType.XH2.getType(), watchNo},
                null);
        // On a fresh cursor moveToNext lands on the first row, so only the first match is read and
        // any further matches are ignored; the cursor is closed on both branches, and null is
        // returned when the query gave no cursor or no rows.
        if (cursor != null && cursor.moveToNext()) {
            watchFace = new WatchFaceForXH2();
            watchFace.read(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return watchFace;
    }

    /**
     * Matches watchNo against server_id for XH3 firmware and returns a WatchFaceForXH3 typed as
     * the common base class, or null when there is no match.
     */
    public static WatchFaceForXH getXH3WatchFaceByWatchNo(Context context, String watchNo) {
        WatchFaceForXH watchFace = null;
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND server_id=?",
                new String[]{WatchFaceType.XH3.getType(), watchNo},
                null);
        if (cursor != null && cursor.moveToNext()) {
            watchFace = new WatchFaceForXH3();
            watchFace.read(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return watchFace;
    }

    /**
     * Same server_id lookup as the XH3 method, but filtered on XH3S firmware and read into a
     * WatchFaceForXH3S.
     */
    public static WatchFaceForXH getXH3SWatchFaceByWatchNo(Context context, String watchNo) {
        WatchFaceForXH watchFace = null;
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND server_id=?",
                new String[]{WatchFaceType.XH3S.getType(), watchNo},
                null);
        if (cursor != null && cursor.moveToNext()) {
            watchFace = new WatchFaceForXH3S();
            watchFace.read(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return watchFace;
    }

    /**
     * Same server_id lookup, filtered on WD03 firmware and read into a WatchFaceForWD03.
     */
    public static WatchFaceForXH getWD03WatchFaceByWatchNo(Context context, String watchNo) {
        WatchFaceForXH watchFace = null;
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND server_id=?",
                new String[]{WatchFaceType.WD03.getType(), watchNo},
                null);
        if (cursor != null && cursor.moveToNext()) {
            watchFace = new WatchFaceForWD03();
            watchFace.read(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return watchFace;
    }

    /**
     * Returns every XH2 row, ordered by the no column with the highest value first; the result is
     * an empty list, never null, when nothing matches or the query returns no cursor.
     */
    public static List<WatchFaceForXH> getLatestXH2WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH2.getType()},
                "no desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            // A new object is built for each row, so list entries share no state; read takes its
            // values from the row the cursor currently points at.
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH2();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Same ordering rule as the XH2 list, applied to XH3 rows and read into WatchFaceForXH3
     * objects.
     */
    public static List<WatchFaceForXH> getLatestXH3WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH3.getType()},
                "no desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Same ordering rule, applied to XH3S rows.
     */
    public static List<WatchFaceForXH> getLatestXH3SWatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH3S.getType()},
                "no desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3S();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Same ordering rule, applied to WD03 rows.
     */
    public static List<WatchFaceForXH> getLatestWD03WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.WD03.getType()},
                "no desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForWD03();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Returns every XH2 row with the largest download_count first; rows with equal counts come
     * back in whatever order the database yields, because no second sort key is given.
     */
    public static List<WatchFaceForXH> getHottestXH2WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH2.getType()},
                "download_count desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH2();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Download-count ordering for XH3 rows, read into WatchFaceForXH3 objects.
     */
    public static List<WatchFaceForXH> getHottestXH3WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH3.getType()},
                "download_count desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Download-count ordering for XH3S rows.
     */
    public static List<WatchFaceForXH> getHottestXH3SWatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.XH3S.getType()},
                "download_count desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3S();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Download-count ordering for WD03 rows.
     */
    public static List<WatchFaceForXH> getHottestWD03WatchFaces(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=?",
                new String[]{WatchFaceType.WD03.getType()},
                "download_count desc");
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForWD03();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Filters XH2 rows whose type column equals watchClass.getValue(), with no sort order.
     * watchClass must not be null, because getValue is called on it while the query arguments are
     * built.
     */
    public static List<WatchFaceForXH> getXH2WatchFacesByClass(Context context, WatchClass watchClass) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND type=?",
                new String[]{WatchFaceType.XH2.getType(), watchClass.getValue()},
                null);
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH2();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Class filter for XH3 rows; the rules are the same as in the XH2 version.
     */
    public static List<WatchFaceForXH> getXH3WatchFacesByClass(Context context, WatchClass watchClass) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND type=?",
                new String[]{WatchFaceType.XH3.getType(), watchClass.getValue()},
                null);
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Class filter for XH3S rows.
     */
    public static List<WatchFaceForXH> getXH3SWatchFacesByClass(Context context, WatchClass watchClass) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND type=?",
                new String[]{WatchFaceType.XH3S.getType(), watchClass.getValue()},
                null);
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForXH3S();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Class filter for WD03 rows.
     */
    public static List<WatchFaceForXH> getWD03WatchFacesByClass(Context context, WatchClass watchClass) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        Cursor cursor = context.getContentResolver().query(uri, null,
                "firmware_type=? AND type=?",
                new String[]{WatchFaceType.WD03.getType(), watchClass.getValue()},
                null);
        List<WatchFaceForXH> watchFaces = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                WatchFaceForXH watchFace = new WatchFaceForWD03();
                watchFace.read(cursor);
                watchFaces.add(watchFace);
            }
            cursor.close();
        }
        return watchFaces;
    }

    /**
     * Converts each item into its own ContentValues via writeTo, keeping list order: a list of
     * three items becomes a three-element array at indexes 0 to 2. It returns 0 without touching
     * the resolver when context is null or the list is null or empty.
     */
    public static int saveWatchFaces(Context context, List<? extends DBItem> watchFaces) {
        int r = 0;
        if (context != null && watchFaces != null && watchFaces.size() > 0) {
            Uri uri = UriHelper.getUserTable("table_watchface");
            ContentResolver resolver = context.getContentResolver();
            ContentValues[] values = new ContentValues[watchFaces.size()];
            for (int i = 0; i < values.length; i += 1) {
                values[i] = new ContentValues();
                watchFaces.get(i).writeTo(values[i]);
            }
            // The return value is whatever count the provider's bulkInsert reports for this URI.
            r = resolver.bulkInsert(uri, values);
        }
        return r;
    }

    /**
     * Passing a null where clause deletes every row in the table, whatever its firmware type;
     * context must not be null.
     */
    public static void delAllWatchFacesFromDB(Context context) {
        Uri uri = UriHelper.getUserTable("table_watchface");
        context.getContentResolver().delete(uri, null, null);
    }
}
