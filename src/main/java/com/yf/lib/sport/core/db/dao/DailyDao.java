/*
 * Holds a context, the suffix of one user's database and that context's content resolver, which is
 * taken once here.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Access to table_daily of one user's sport database.
 */
public class DailyDao {

    private final String logTag = "DailyDao";
    private Context context;
    private String dbSuffix;
    private ContentResolver contentResolver;

    public DailyDao(Context context, String dbSuffix) {
        this.context = context;
        this.dbSuffix = dbSuffix;
        contentResolver = context.getContentResolver();
    }
}
