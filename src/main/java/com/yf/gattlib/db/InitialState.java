/*
 * Keeps an initialization flag as an ORMDroid entity, found by the row whose last column equals 0.
 * obtianInitailState returns that row, or an unsaved one with the flag false, and the save
 * override forces last to 0 so the same lookup finds it.
 */
package com.yf.gattlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Query;

/**
 * Initialization Status Table.
 */
public class InitialState extends Entity {

    public int id;
    public int last = 0;

    /**
     * Whether the record is initialized.
     */
    public boolean isInitialled;

    public static InitialState obtianInitailState() {
        InitialState state = Entity.query(InitialState.class)
                .where(Query.eql("last", 0)).execute();
        if (state == null) {
            state = new InitialState();
            state.isInitialled = false;
        }
        return state;
    }

    @Override
    public int save(SQLiteDatabase db) {
        last = 0;
        return super.save(db);
    }
}
