/*
 * Stand-in for ORMDroid's ORMDroidApplication (com.roscopeco.ormdroid), a library that no registry
 * serves: holds the SQLite database that Entity and Query work on. The app calls initialize(Context)
 * once at start, before any Entity is read or saved.
 */
package com.roscopeco.ormdroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ORMDroidApplication {

    static final String DATABASE_NAME = "ormdroid.db";

    private static SQLiteOpenHelper helper;
    /** Entity classes whose table has been made in the current database. */
    private static final Set<Class<?>> tables = new HashSet<Class<?>>();

    private ORMDroidApplication() {
    }

    /** Opens the database of context's application; a later call with another application reopens it. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null) {
            helper.close();
        }
        tables.clear();
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are made per entity class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The database, with the table of type made if it is not there yet. */
    static synchronized SQLiteDatabase database(Class<? extends Entity> type) {
        if (helper == null) {
            throw new IllegalStateException("ORMDroidApplication.initialize(Context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(type)) {
            db.execSQL(EntityMapping.of(type).createTableSql());
        }
        return db;
    }
}
