package com.yf.smart.lenovo.data;

import android.net.Uri;

import com.yf.smart.lenovo.device.StandardRateCache;

import java.util.List;

public class UriHelper {

	public final static String AUTHORITY = "com.yf.smart.lenovogo.data.YFProvider";
	public final static String DB_TYPE_USER = "user";
	public final static String DB_TYPE_TEST = "test";
	public final static String DB_TYPE_ROOT = "root";

	public final static String URL_USER = "content://" + AUTHORITY + "/" + DB_TYPE_USER + "/";
	public final static String URL_TEST = "content://" + AUTHORITY + "/" + DB_TYPE_TEST + "/";
	public final static String URL_ROOT = "content://" + AUTHORITY + "/" + DB_TYPE_ROOT + "/";

	public static Uri getUserTable(String table) {
		// The third segment is the standard-rate version from StandardRateCache, which the parsing
		// constructor reads back as the user segment.
		return Uri.parse(URL_USER + table + "/"+ StandardRateCache.getInstance().getStandardRateVersion());
	}

	public static Uri getRootTable(String table) {
		return Uri.parse(URL_ROOT+ table);
	}

	UriHelper(Uri uri) {
		List<String> pp = uri.getPathSegments();
		int c = pp.size();

		// Segments are read in order and lower-cased. Missing trailing segments leave the matching
		// field null, and any segments beyond the third are ignored.
		if (c >= 1) {
			db = pp.get(0).toLowerCase();

			if (c >= 2) {
				table = pp.get(1).toLowerCase();

				if (c >= 3) {
					user = pp.get(2).toLowerCase();
				}
			}
		}
	}

	private String db;
	private String table;
	private String user;

	public String getDb() {
		return db;
	}

	public String getTable() {
		return table;
	}

	public String getUser() {
		return user;
	}
}
