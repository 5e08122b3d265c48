/*
 * A ContentProvider that routes each URI, parsed by UriHelper, to a database proxy and a table.
 * Proxies live in a map keyed by database name, and the "user" entry is swapped whenever a URI
 * names a different user. Queries pass straight through, except for two statistics names that
 * return sum and avg aggregates over an item table. Inserts, bulk inserts, deletes and updates
 * each release the database after the write and then call notifyChange on the URI. Three tables
 * get bulk inserts through a compiled statement inside a transaction.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.yf.gattlib.util.LogDispatcher;

import java.util.Hashtable;
import java.util.Map;

public class YFProvider extends ContentProvider implements TableKey {
    /**
     * Thrown when no usable database matches the URI; query swallows it and returns null, while
     * the write methods turn it into an SQLException.
     */
    private class NoDbException extends Exception {}

    /**
     * Keyed by database name; the "user" value is replaced by getDbProxy whenever a request names
     * a different user than the one the held proxy was built for.
     */
    private Map<String, DbProxy> proxyMap = new Hashtable<String, DbProxy>();

	@Override
	public boolean onCreate() {
        // The user proxy starts out built with the literal name "user". The first user-table
        // request for any other user, say "u1", therefore releases it and puts a new proxy built
        // for "u1" in its place.
        proxyMap.put("root", new DbProxy(getContext(), "root", RootDbHelper.class));
        proxyMap.put("user", new DbProxy(getContext(), "user", UserDbHelper.class));

		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the same directory MIME type, whatever table it names.
		return "vnd.android.cursor.dir/vnd.yf.weloop";
	}

    /**
     * For "user", the held proxy is reused if its user equals the URI's user; otherwise it is
     * rebuilt. "root" and "test" only look up the map and fail when nothing is stored. Any other
     * name fails at once.
     */
    private DbProxy getDbProxy(UriHelper uriHelper) throws NoDbException {
        DbProxy dbProxy = null;
        String db = uriHelper.getDb();
        dbProxy = proxyMap.get(db);
        if ("user".equals(db)) {
            if (dbProxy != null) {
                // The old user's database is released before the proxy is replaced, so only one
                // user proxy stays referenced; any exception from the new proxy's constructor is
                // logged and turned into NoDbException.
                if (!dbProxy.getUser().equals(uriHelper.getUser())) {
                    dbProxy.releaseDatabase();
                    try {
                        dbProxy = new DbProxy(getContext(), uriHelper.getUser(), UserDbHelper.class);
                    } catch (Exception e) {
                        LogDispatcher.log("uriHelper.getUser() = null");
                        throw new NoDbException();
                    }
                    proxyMap.put("user", dbProxy);
                }
            } else {
                try {
                    dbProxy = new DbProxy(getContext(), uriHelper.getUser(), UserDbHelper.class);
                } catch (Exception e) {
                    LogDispatcher.log("uriHelper.getUser() = null");
                    throw new NoDbException();
                }
                proxyMap.put("user", dbProxy);
            }
        } else if ("root".equals(db) || "test".equals(db)) {
            if (dbProxy == null) {
                throw new NoDbException();
            }
        } else {
            throw new NoDbException();
        }
        return dbProxy;
    }

    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        // Returns null rather than throwing when the database cannot be resolved or the builder
        // rejects an argument.
        UriHelper uriHelper = new UriHelper(uri);
        Cursor cursor = null;
        try {
            DbProxy dbProxy = getDbProxy(uriHelper);
            SQLiteDatabase db = dbProxy.getWritableDatabase();
            String tableName = uriHelper.getTable();
            // statistics tables are virtual: aggregate over the item tables
            if ("table_calorie_statistics".equals(tableName)) {
                // The caller's projection and sortOrder are ignored here; rows with step_count of
                // 0 or less are left out of the sums and averages. The caller's selection is
                // wrapped in parentheses, so "a=1 or b=2" becomes "(a=1 or b=2) and step_count >
                // 0" and the OR cannot bypass the filter.
                String[] columns = new String[]{
                        "sum(sport_goal) as calorie_goal_sum",
                        "sum(calorie) as calorie_sum", "sum(distance) as distance_sum",
                        "sum(step_count) as step_count_sum", "avg(calorie) as calorie_average",
                        "avg(distance) as distance_average", "avg(step_count) as step_count_average"};
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("table_calorie_item");
                // Strict mode makes SQLiteQueryBuilder check that the selection stays a single
                // expression; a selection that fails this check raises IllegalArgumentException,
                // which leaves the cursor null.
                qb.setStrict(true);
                cursor = qb.query(db, columns, selection == null ? "step_count > 0"
                        : "(" + selection + ") and step_count > 0", selectionArgs,
                        null, null, null);
            } else if ("table_sleep_statistics".equals(tableName)) {
                // The sleep aggregates use the caller's selection unchanged, with no extra row
                // filter, and also ignore projection and sortOrder.
                String[] columns = new String[]{
                        "sum(deep_sleep_time) as deep_sleep_sum",
                        "sum(shallow_sleep_time) as shallow_sleep_sum",
                        "sum(wake_time) as wake_sum",
                        "sum(sleep_goal) as sleep_goal_sum", "avg(wake_time) as wake_average",
                        "avg(deep_sleep_time) as deep_sleep_average",
                        "avg(shallow_sleep_time) as shallow_sleep_average",
                        "avg(sleep_score) as sleep_score_average"};
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("table_sleep_item");
                qb.setStrict(true);
                cursor = qb.query(db, columns, selection, selectionArgs, null, null, null);
            } else {
                // Any other table name is taken directly from the URI, and the caller's
                // projection, selection and sort order are passed through.
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(uriHelper.getTable());
                qb.setStrict(true);
                cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (IllegalArgumentException ae) {
        } catch (NoDbException e) {
        }
        // Still null here if either exception was caught above.
        return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// A null row is rejected before any database lookup.
		if (values == null) {
			throw new SQLException("Failed to insert null into " + uri);
		}
		UriHelper uriHelper = new UriHelper(uri);
		long rowId;
		Uri rtn = null;
		try {
            DbProxy dbProxy = getDbProxy(uriHelper);
            SQLiteDatabase db = dbProxy.getWritableDatabase();
            try {
                // CONFLICT_REPLACE deletes any existing row that clashes on a unique constraint
                // and inserts the new one; insertWithOnConflict returns -1 when the insert fails.
                rowId = db.insertWithOnConflict(uriHelper.getTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                // Released in finally so the database is given back even if the insert throws.
                dbProxy.releaseDatabase();
            }
			// A row id of 0 or less counts as failure: it throws SQLException and sends no change
			// notification.
			if (rowId > 0) {
				rtn = uri;
				getContext().getContentResolver().notifyChange(uri, null);
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}

		} catch (NoDbException e) {
			// A missing database becomes an SQLException that names the database part of the URI.
			throw new SQLException("Failed to insert row into " + uri
					+ ", no db "
					+ uriHelper.getDb());
		}
		return rtn;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// A null or empty batch returns 0 without resolving a database or sending a notification.
		if (values == null || values.length == 0) {
			return 0;
		}
		UriHelper uriHelper = new UriHelper(uri);
		int num = 0;
		DbProxy dbProxy = null;
		SQLiteDatabase db = null;
		try {
            dbProxy = getDbProxy(uriHelper);
            db = dbProxy.getWritableDatabase();
			String tableName = uriHelper.getTable();
			SQLiteStatement sqlStatement;
			// For the location, calorie and sleep tables, one compiled statement is bound by
			// position (1 to 5, or 1 to 6 for sleep) for each row. Every value is bound as a
			// string, and each ContentValues must supply all of the listed columns. If a row
			// throws, endTransaction runs without setTransactionSuccessful, so the whole batch
			// rolls back.
			if ("table_location".equals(tableName)) {
                try {
                    db.beginTransaction();
                    String sql = "insert into " + tableName + "(location_date," +
                            "location_device_id,location_is_submit,location_location_info,location_time)values (?,?,?,?,?)";
                    sqlStatement = db.compileStatement(sql);
                    int length = values.length;
                    for (ContentValues v : values) {
                        sqlStatement.bindString(1, v.getAsString("location_date"));
                        sqlStatement.bindString(2, v.getAsString("location_device_id"));
                        sqlStatement.bindString(3, v.getAsString("location_is_submit"));
                        sqlStatement.bindString(4, v.getAsString("location_location_info"));
                        sqlStatement.bindString(5, v.getAsString("location_time"));
                        sqlStatement.execute();
                    }
                    // The reported count is the array length; it is reached only after every row
                    // has executed.
                    num = length;
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
			} else if ("table_calorie_item".equals(tableName)) {
				try{
					db.beginTransaction();
					String sql = "insert into " + tableName + "(happen_date,calorie,sport_goal,distance," +
							"step_count)values (?,?,?,?,?)";
					sqlStatement = db.compileStatement(sql);
					int length = values.length;
					for (ContentValues v : values) {
						sqlStatement.bindString(1, v.getAsString("happen_date"));
						sqlStatement.bindString(2, v.getAsString("calorie"));
						sqlStatement.bindString(3, v.getAsString("sport_goal"));
						sqlStatement.bindString(4, v.getAsString("distance"));
						sqlStatement.bindString(5, v.getAsString("step_count"));
						sqlStatement.execute();
					}

					num = length;
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} else if ("table_sleep_item".equals(tableName)) {
				try{
					db.beginTransaction();
					String sql = "insert into " + tableName + "(happen_date,deep_sleep_time,shallow_sleep_time,sleep_goal," +
							"sleep_score,wake_time)values (?,?,?,?,?,?)";
					sqlStatement = db.compileStatement(sql);
					int length = values.length;
					for (ContentValues v : values) {
						sqlStatement.bindString(1, v.getAsString("happen_date"));
						sqlStatement.bindString(2, v.getAsString("deep_sleep_time"));
						sqlStatement.bindString(3, v.getAsString("shallow_sleep_time"));
						sqlStatement.bindString(4, v.getAsString("sleep_goal"));
						sqlStatement.bindString(5, v.getAsString("sleep_score"));
						sqlStatement.bindString(6, v.getAsString("wake_time"));
						sqlStatement.execute();
					}

					num = length;
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} else {
                // Other tables insert row by row with CONFLICT_REPLACE and no explicit
                // transaction. num is the array length even when some rows return -1, and rows
                // already inserted stay if a later one throws.
                for (ContentValues v : values) {
                        db.insertWithOnConflict(tableName, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                }
                num = values.length;
            }
            // One notification covers the whole batch.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (NoDbException e) {
			// A missing database becomes an SQLException; db is still null then, so the finally
			// block releases nothing.
			throw new SQLException("Failed to bulk insert into " + uri);
		} finally {
			// The database is released after whichever branch ran, or after a failed row.
			if (db != null) {
				// db is only non-null after getDbProxy succeeded, so dbProxy is non-null here.
				dbProxy.releaseDatabase();
			}
		}
        
        return num;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
        UriHelper uriHelper = new UriHelper(uri);
        try {
            DbProxy dbProxy = getDbProxy(uriHelper);
            SQLiteDatabase db = dbProxy.getWritableDatabase();
            try {
                // count is the number of rows the database reports as deleted.
                count = db.delete(uriHelper.getTable(), where, whereArgs);
            } finally {
                dbProxy.releaseDatabase();
            }
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (NoDbException e) {
            throw new SQLException("Failed to delete " + uri + ", no db " + uriHelper.getDb());
        }
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
        UriHelper uriHelper = new UriHelper(uri);
        int count = 0;
        try {
            DbProxy dbProxy = getDbProxy(uriHelper);
            SQLiteDatabase db = dbProxy.getWritableDatabase();
            try {
                // count is the number of rows changed; the change notification is sent whatever
                // that number is.
                count = db.update(uriHelper.getTable(), values, where, whereArgs);
            } finally {
                dbProxy.releaseDatabase();
            }
			getContext().getContentResolver().notifyChange(uri, null);
        } catch (NoDbException e) {
            // A missing database becomes an SQLException that names the database part of the URI,
            // as in delete.
            throw new SQLException("Failed to update " + uri + ", no db "
                    + uriHelper.getDb());
        }
		return count;
	}
}
