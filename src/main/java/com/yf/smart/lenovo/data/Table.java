/*
 * Base for SQLite table definitions: subclasses create and migrate their own table and inherit the
 * TableKey column names.
 */
package com.yf.smart.lenovo.data;

import android.database.sqlite.SQLiteDatabase;

public abstract class Table implements TableKey
{
	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
