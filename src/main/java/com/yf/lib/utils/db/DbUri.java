/*
 * Splits a content URI path into a database name, a table and an optional suffix, lowercasing
 * each.
 */
package com.yf.lib.utils.db;

import android.net.Uri;

import java.util.List;

public class DbUri {
    private String dbName;
    private String tableName;
    private String dbSuffix;


    /**
     * For path /Sport/Steps/U1 this yields sport, steps and u1; segments past the third are
     * ignored and missing ones stay null.
     */
    public DbUri(Uri uri) {
        List<String> paths = uri.getPathSegments();
        int pathSize = paths.size();
        if (pathSize >= 1) {
            dbName = paths.get(0).toLowerCase();
            if (pathSize >= 2) {
                tableName = paths.get(1).toLowerCase();
                if(pathSize >=3){
                    dbSuffix = paths.get(2).toLowerCase();
                }
            }
        }
    }


    /**
     * Builds a relative URI such as db/table, with no scheme or authority.
     */
    public static Uri buildUri(String dbName,String tableName){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dbName);
        stringBuilder.append("/");
        stringBuilder.append(tableName);
        return Uri.parse(stringBuilder.toString());
    }

    public String getDbName() {
        return dbName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDbSuffix(){
        return dbSuffix;
    }
}
