/*
 * Owns one DbHelper for a database name and counts the users of it, closing the helper when the
 * count reaches zero. The provider acquires before each operation and releases afterwards. Every
 * cursor built by the helper's factory holds its own reference until it is closed.
 */
package com.yf.lib.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.yf.lib.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

public class DbProxy {

    private DbHelper helper;
    private String dbName;
    private Context context;
    private Class<? extends DbHelper> helperClass;
    /**
     * Starts at 1 for the proxy's own reference, so paired acquire and release calls alone never
     * close the helper.
     */
    private final AtomicInteger refCount = new AtomicInteger(1);


    public DbProxy(Context context, String dbName, Class<? extends DbHelper> helperClass) {
        this.context = context;
        this.dbName = dbName;
        this.helperClass = helperClass;
        openHelper();
    }


    /** For internal use by {@link android.content.ContentProvider} */
    public void openHelper() {
        // Looks up a constructor taking (Context, String, CursorFactory), so each helper class
        // must declare one; on any reflection failure the trace is printed and helper keeps its
        // previous value.
        try {
            helper = helperClass.getConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class)
                    .newInstance(context, dbName, new SQLiteDatabase.CursorFactory() {
                                @Override
                                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
                                    // Wraps every cursor so that its lifetime counts as a
                                    // reference on this proxy.
                                    return new RefCountedCursor(new SQLiteCursor(masterQuery, editTable, query));
                                }
                            }
                    );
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

    /**
     * Returns this for chaining into openHelper; the new name takes effect only when openHelper
     * builds a helper.
     */
    public DbProxy setDbName(String dbName){
        this.dbName = dbName;
        return this;
    }

    public String getDbName() {
        return dbName;
    }


    public synchronized SQLiteDatabase acquireDatabase(){
        refCount.incrementAndGet();
        return helper.getWritableDatabase();
    }

    public synchronized void releaseDatabase(){
        // Closes the helper once the count drops to zero or below.
        if(refCount.decrementAndGet()<=0 ){
            Logger.logInfo("DbProxy", "releaseDatabase close db");
            helper.close();
        }
    }

    /**
     * {@link Cursor} that holds a reference on the database while open
     * and releases it once the cursor is closed.
     */
    private class RefCountedCursor extends CursorWrapper {
        /**
         * Guards against double close, so a second close does not release again.
         */
        private boolean released;

        RefCountedCursor(Cursor cursor) {
            super(cursor);
            refCount.incrementAndGet();
        }

        @Override
        public void close() {
            super.close();
            if (!released) {
                released = true;
                releaseDatabase();
            }
        }
    }
}
