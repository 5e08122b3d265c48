/*
 * Base SQLite helper that hands schema work to a list of Table objects: a subclass supplies the
 * list once, and creation and upgrade are forwarded to each table in array order.
 */
package com.yf.smart.lenovo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BasicDbHelper extends SQLiteOpenHelper {

	private String type;

	private Table[] tables = new Table[0];

	protected BasicDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String type) {
		super(context, name, factory, version);
		
		this.type = type;

		// onAddTables runs inside this constructor, before subclass field initializers, so it must
		// not rely on subclass instance fields; a null result keeps the empty array, making
		// onCreate and onUpgrade do nothing.
		Table[] tables = onAddTables();
		if (tables != null) {
			this.tables = tables;
		}
	}

	public String getType() {
		return type;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Table ts : tables) {
			ts.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table ts : tables) {
			ts.onUpgrade(db,oldVersion,newVersion);
		}
	}
	protected abstract Table[] onAddTables();
}
