/*
 * Static helpers that read this app's or another package's metadata from the PackageManager. The
 * version name feeds the channel code, and lookup failures become fallback values rather than
 * thrown exceptions.
 */
package com.yf.gattlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

public final class AppUtils {

    public static String getVersionName( Context context ) {
        String s;
        try {
            PackageManager pm =  context.getPackageManager();
            PackageInfo inf = pm.getPackageInfo( context.getPackageName(), 0 );
            s = inf.versionName;
        } catch ( Exception e ) {
            LogUtils.logThrowable( e );
            s = "unknown";
        }
        return s;
    }

    /**
     * Maps the version name's final letter to a code: suffix "a" gives 3, "b" gives 2, and
     * anything else, including "unknown" from a failed lookup, gives 1.
     */
    public static int getChannelCode( Context context ) {
        String s = getVersionName( context );
        if ( !TextUtils.isEmpty( s ) ) {
            if ( s.endsWith( "a" ) ) {
                return 3;
            } else if ( s.endsWith( "b" ) ) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    /**
     * Returns a map with keys "image" (the icon Drawable), "appName" and "pkg", or null if either
     * lookup cannot find the package.
     */
    public static HashMap<String, Object> getAppInfoMap( Context context, String packageName ){
        PackageManager pm = context.getPackageManager();
        HashMap<String, Object> appInfo = new HashMap<String, Object>();
        try {
            Drawable image = pm.getApplicationIcon( packageName );
            appInfo.put( "image", image );
        } catch ( PackageManager.NameNotFoundException ex ) {
            return null;
        }

        try {
            ApplicationInfo info = pm.getApplicationInfo( packageName, 0 );
            String appName = info.loadLabel( pm ).toString();
            appInfo.put( "appName", appName );
        } catch ( PackageManager.NameNotFoundException ex ) {
            return null;
        }
        appInfo.put("pkg", packageName);
        return appInfo;
    }
}
