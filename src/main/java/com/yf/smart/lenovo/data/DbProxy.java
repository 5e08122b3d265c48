/*
 * Opens one user's database through a BasicDbHelper subclass built by reflection and closes it by
 * reference counting. Each getWritableDatabase or getReadableDatabase call and each cursor made by
 * the injected cursor factory adds one reference; releaseDatabase and the first close of such a
 * cursor remove one, and the helper closes when the count reaches zero.
 */
package com.yf.smart.lenovo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.yf.lib.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

public class DbProxy {
	/**
	 * Starts at 1, so closing needs one more release than acquisitions: 1, get a database 2, open
	 * a cursor 3, close the cursor 2, release 1, and one further release reaches 0 and closes.
	 */
	private final AtomicInteger ref = new AtomicInteger(1);
	private BasicDbHelper helper;
	private String user;

	public DbProxy(Context context, String user, Class<? extends BasicDbHelper> clazz) {
		this.user = user;
		try {
			// The subclass needs a public constructor taking Context, String and CursorFactory;
			// the user string is passed as the database name.
			final Constructor<? extends BasicDbHelper> constructor = clazz.getConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class);
			this.helper = constructor.newInstance(context, user, new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver, String query, SQLiteQuery sqLiteQuery) {
					return new InnerCursor(new SQLiteCursor(sqLiteCursorDriver, query, sqLiteQuery));
				}
			});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public String getUser() {
		return user;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		ref.incrementAndGet();
		return helper.getWritableDatabase();
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		ref.incrementAndGet();
		return helper.getReadableDatabase();
	}

	public synchronized void releaseDatabase() {

		if (ref.decrementAndGet() <= 0) {
			Logger.logInfo("DbProxy", "releaseDatabase close db");
			this.helper.close();
		}
	}

	private class InnerCursor extends CursorWrapper {
		private boolean released;

		InnerCursor(Cursor cursor) {
			super(cursor);
			ref.incrementAndGet();
		}

		@Override
		public void close() {
			super.close();
			// The flag makes repeated close calls give back the reference only once.
			if (!released) {
				released = true;
				releaseDatabase();
			}
		}
	}
}
