/*
 * Content provider that exposes the sport database through a single DbProxy keyed by
 * SportDbHelper.DBName. getProviderName returns a fixed authority and ignores the context passed
 * in, so every caller builds URIs against the same provider.
 */
package com.yf.lib.sport.core.db;

import android.content.Context;

import com.yf.lib.utils.db.DbProvider;
import com.yf.lib.utils.db.DbProxy;

import java.util.Hashtable;
import java.util.Map;

public class SportDbProvider extends DbProvider{

    public static String getProviderName(Context context){
        return "com.yf.smart.lenovogo.data.SportDbProvider";
    }
    @Override
    public Map<String, DbProxy> createProxies() {
        Map<String, DbProxy> dbProxyMap = new Hashtable<>();

        DbProxy dbProxy1 = new DbProxy(getContext(), SportDbHelper.DBName,SportDbHelper.class);
        dbProxyMap.put(SportDbHelper.DBName, dbProxy1);

        return dbProxyMap;
    }
}
