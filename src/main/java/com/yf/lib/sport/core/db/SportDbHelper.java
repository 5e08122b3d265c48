/*
 * SQLite helper for the sport database: the base DbHelper gets the given name with ".db" appended
 * and version 1, and SportDbTables is the only table set this subclass supplies.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yf.lib.utils.db.DbHelper;
import com.yf.lib.utils.db.DbTable;

public class SportDbHelper extends DbHelper {

    public static final String DBName = "yf_sport";

    private static final int VERSION = 1;


    public SportDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name + ".db", factory, VERSION);
    }

    @Override
    protected DbTable[] onAddTables() {
        return new DbTable[]{
                new SportDbTables()
        };
    }
}
