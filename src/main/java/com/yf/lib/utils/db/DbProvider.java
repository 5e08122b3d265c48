/*
 * Serves SQLite tables through ContentProvider calls. DbUri parses each URI into a database name,
 * a table and an optional suffix, and resolveProxy maps the name to a DbProxy from the subclass's
 * createProxies map. The operation then runs on that proxy's writable database. Insert,
 * bulkInsert, delete and update release the database in a finally block and notify observers of
 * the URI on success, while query hands back a cursor that the caller closes.
 */
package com.yf.lib.utils.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class DbProvider extends ContentProvider {
    private String logTag = "YFProvider";
    /**
     * Keyed by database name as DbUri produces it, that is lowercased; onCreate replaces this
     * default empty map with the subclass's.
     */
    private Map<String, DbProxy> dbProxies = new Hashtable<String, DbProxy>();

    @Override
    public boolean onCreate() {
        dbProxies = createProxies();
        return true;
    }

    /**
     * Synchronized so that checking and switching a proxy's database name and reopening its helper
     * happen as one step for concurrent callers.
     */
    private synchronized DbProxy resolveProxy(DbUri dbUri) throws NoDbException {
        String dbName = dbUri.getDbName();
        DbProxy proxy = dbProxies.get(dbName);
        if (proxy == null) {
            throw new NoDbException();
        }
        // For path sport/steps/u1 the sport proxy is reopened as sport_u1, but only when its
        // current name differs, so repeated calls with the same suffix reuse the open helper.
        if (dbUri.getDbSuffix() != null && !proxy.getDbName().equals(dbName + "_" + dbUri.getDbSuffix())) {
            proxy.releaseDatabase();
            proxy.setDbName(dbName + "_" + dbUri.getDbSuffix()).openHelper();
        }
        return proxy;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DbUri dbUri = new DbUri(uri);
        SQLiteDatabase db;
        SQLiteQueryBuilder qb;
        Cursor cursor = null;
        try {
            // An unknown database name throws NoDbException, which leaves cursor null.
            DbProxy proxy = resolveProxy(dbUri);
            db = proxy.acquireDatabase();
            qb = new SQLiteQueryBuilder();
            qb.setTables(quoteIdentifier(dbUri.getTableName()));
            cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException e) {
            // any failure yields a null cursor
        } catch (NoDbException e) {
        } catch (Throwable e) {
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return   "vnd.android.cursor.dir/vnd.yf.weloop";
    }

    private class NoDbException extends Exception{

    }

    /**
     * Wraps name in double quotes and doubles any quote inside it, so my"t becomes "my""t"; null
     * passes through as null.
     */
    private static String quoteIdentifier(String name) {
        if (name == null) {
            return null;
        }
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            throw new SQLException("Failed to insert null into " + uri);
        }
        DbUri dbUri = new DbUri(uri);
        SQLiteDatabase db = null;
        DbProxy proxy = null;
        try {
            proxy = resolveProxy(dbUri);
            db = proxy.acquireDatabase();
            // CONFLICT_REPLACE replaces a row that clashes on a unique or primary key; the call
            // returns -1 when the insert fails.
            long rowID = db.insertWithOnConflict(quoteIdentifier(dbUri.getTableName()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowID > 0) {
                if(getContext()!=null){
                    ContentResolver cr = getContext().getContentResolver();
                    if (cr != null) {
                        cr.notifyChange(uri, null);
                    }
                }
                return uri;
            }
        } catch (NoDbException e) {
            throw new SQLException("Failed to insert row into " + uri + ", no db " + dbUri.getDbName());
        } catch (SQLiteCantOpenDatabaseException e) {
            throw new SQLException("Failed to insert " + uri, e);
        } catch (Throwable e) {
            throw new SQLException("Failed to insert " + uri, e);
        } finally {
            // db is non-null only after acquireDatabase returned, so each successful acquire is
            // matched by one release and the reference count stays balanced.
            if (db != null) {
                proxy.releaseDatabase();
            }
        }
        // Reached only when the insert returned a row id of zero or less.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Null or empty input returns 0 without resolving a proxy or opening the database.
        if(values==null || values.length==0)
            return 0;

        DbUri dbUri = new DbUri(uri);
        SQLiteDatabase db = null;
        DbProxy proxy = null;
        try {
            proxy = resolveProxy(dbUri);
            db = proxy.acquireDatabase();
            String table = quoteIdentifier(dbUri.getTableName());

            // The column list comes from the first row only: keys a and b give insert or replace
            // into "t"("a","b") values (?,?). Later rows bind in that key order, so a key they
            // lack binds null and keys only they have are ignored.
            Set<String> keys = values[0].keySet();
            Iterator<String> it = keys.iterator();
            String keyStr = "";
            String valStr = "";
            while (it.hasNext()) {
                String key = it.next();
                keyStr += quoteIdentifier(key) + ",";
                valStr += "?,";
            }
            keyStr = keyStr.substring(0, keyStr.length() - 1);
            valStr = valStr.substring(0, valStr.length() - 1);

            try {
                // One transaction covers every row, so if any bind or execute throws,
                // endTransaction runs without setTransactionSuccessful and no row is committed.
                db.beginTransaction();
                SQLiteStatement sqlLiteStatement = db.compileStatement("insert or replace into " + table + "(" + keyStr + ") values (" + valStr + ")");

                for (ContentValues contentValues : values) {
                    it = keys.iterator();
                    int i = 1;
                    while(it.hasNext()){
                        Object object = contentValues.get(it.next());

                        // Long, Double and byte[] keep their SQLite types and null binds NULL; any
                        // other value, such as an Integer, is bound as its toString text.
                        if(object instanceof Long){
                            sqlLiteStatement.bindLong(i, (Long) object);
                            i++;
                        }
                        else if(object instanceof Double){
                            sqlLiteStatement.bindDouble(i, (Double) object);
                            i++;
                        }
                        else if(object instanceof byte[]){
                            sqlLiteStatement.bindBlob(i, (byte[]) object);
                            i++;
                        }
                        else if(object == null){
                            sqlLiteStatement.bindNull(i);
                            i++;
                        }
                        else{
                            sqlLiteStatement.bindString(i, object.toString());
                            i++;
                        }
                    }
                    // The one compiled statement is reused for each row, with every index rebound
                    // before each execute.
                    sqlLiteStatement.execute();
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        } catch (Throwable e) {
            throw new SQLException("Failed to bulk insert into " + uri, e);
        } finally {
            if (db != null) {
                proxy.releaseDatabase();
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        DbUri dbUri = new DbUri(uri);
        SQLiteDatabase db = null;
        DbProxy proxy = null;
        try {
            proxy = resolveProxy(dbUri);
            db = proxy.acquireDatabase();
            // Returns the number of deleted rows; a null selection deletes every row of the table.
            int rowCount = db.delete(quoteIdentifier(dbUri.getTableName()), selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return rowCount;
        } catch (Throwable e) {
            throw new SQLException("Failed to delete " + uri + ", no db " + dbUri.getDbName(), e);
        } finally {
            if (db != null) {
                proxy.releaseDatabase();
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        DbUri dbUri = new DbUri(uri);
        SQLiteDatabase db = null;
        DbProxy proxy = null;
        try {
            proxy = resolveProxy(dbUri);
            db = proxy.acquireDatabase();
            int rowCount = db.update(quoteIdentifier(dbUri.getTableName()), values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return rowCount;
        } catch (Throwable e) {
            throw new SQLException("Failed to update " + uri + ", no db " + dbUri.getDbName(), e);
        } finally {
            if (db != null) {
                proxy.releaseDatabase();
            }
        }
    }

    /**
     * Called once from onCreate; keys must be lowercase database names, because DbUri lowercases
     * the name used for lookup.
     */
    public abstract Map<String, DbProxy> createProxies();
}
