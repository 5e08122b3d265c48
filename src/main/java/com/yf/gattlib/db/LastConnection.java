/*
 * Remembers one device address as an ORMDroid entity, looked up by the row whose last column
 * equals 0. update loads that row, or a new unsaved one when none exists, sets device and saves
 * it, and the save(SQLiteDatabase) override resets last to 0 before writing.
 */
package com.yf.gattlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Query;

/**
 * Last connected device.
 */
public class LastConnection extends Entity {

    public int id;
    public int last = 0;

    /**
     * Device address.
     */
    public String device;

    public static LastConnection obtainLastConnection() {
        LastConnection lastConnection = Entity.query(LastConnection.class)
                .where(Query.eql("last", 0)).execute();
        if (lastConnection == null) {
            lastConnection = new LastConnection();
        }
        return lastConnection;
    }

    public static void update(String device) {
        LastConnection lastConnection = obtainLastConnection();
        lastConnection.device = device;
        lastConnection.save();
    }

    @Override
    public int save(SQLiteDatabase db) {
        last = 0;
        return super.save(db);
    }

}
