/*
 * Schema hooks per table: DbHelper calls createTable on creation and upgradeTable on a version
 * change.
 */
package com.yf.lib.utils.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbTable {
    public abstract void  createTable(SQLiteDatabase db);
    public abstract void  upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
