/*
 * Keeps the context, the database suffix and a ContentResolver from that context;
 * SportDbManager.init creates one per call.
 */
package com.yf.lib.sport.core.db.dao;

import android.content.ContentResolver;
import android.content.Context;

public class SportDataDao {

    private final String logTag = "SportDataDao";
    private Context context;
    private String dbSuffix;
    private ContentResolver contentResolver;

    public SportDataDao(Context context, String dbSuffix) {
        this.context = context;
        this.dbSuffix = dbSuffix;
        contentResolver = context.getContentResolver();
    }
}
