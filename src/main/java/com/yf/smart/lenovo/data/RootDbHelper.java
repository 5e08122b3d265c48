/*
 * Opens root.db at schema version 3 with RootTable as its only table; the name argument is
 * ignored.
 */
package com.yf.smart.lenovo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 根Dbhelper
 */
public class RootDbHelper extends BasicDbHelper {

  private static final int VERSION = 3;

  public RootDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
    super(context, "root.db", factory, VERSION, "root");
  }

  @Override protected Table[] onAddTables() {
    return new Table[] {
        new RootTable()
    };
  }
}
