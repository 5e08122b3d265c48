/*
 * Creates the daily, sport and block tables of the sport database and builds the content URIs that
 * reach them through SportDbProvider.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.yf.lib.utils.db.DbTable;
import com.yf.lib.utils.db.DbUri;

public class SportDbTables extends DbTable {

    public static Uri buildTableUri(Context context, String table, String dbSuffix) {
        String uris = "content://" + SportDbProvider.getProviderName(context) + "/" + SportDbHelper.DBName + "/";
        return DbUri.buildUri(uris + table, dbSuffix);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String sql;

        sql = "create table table_daily (id INTEGER PRIMARY KEY autoincrement,"
                + "start_timestamp integer,"
                + "end_timestamp integer,"
                + "happen_date integer,"
                + "content text)";
        db.execSQL(sql);

        // uuid is unique only in table_sport, so a second row with an existing uuid violates the
        // constraint here, while table_block below accepts repeated uuids.
        sql = "create table table_sport (id INTEGER PRIMARY KEY autoincrement,"
                + "uuid varchar(32) unique,"
                + "device_type varchar(64),"
                + "start_timestamp integer,"
                + "end_timestamp integer,"
                + "content text,"
                + "is_submit integer)";
        db.execSQL(sql);

        sql = "create table table_block (id INTEGER PRIMARY KEY autoincrement,"
                + "uuid varchar(32),"
                + "timestamp integer,"
                + "content_block blob,"
                + "block_type integer,"
                + "is_submit integer)";
        db.execSQL(sql);
    }

    /**
     * Does nothing, so raising VERSION in SportDbHelper needs matching migration steps here before
     * existing databases can change schema.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
