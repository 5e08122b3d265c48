/*
 * Looks up installed apps by package name through PackageManager, returning an icon or a display
 * label, and tests a name against a fixed comma-separated list. Both lookups catch their failures
 * instead of throwing: the icon falls back to null or to one of two bundled drawables, and the
 * label falls back to an empty string.
 */
package com.yf.smart.lenovo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;

public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName();


    /**
     * Needs an instance, unlike the static helpers; a null name gives false because the list holds
     * no null.
     */
    public boolean isWeloopApp(String packagename) {
        String weloopApps = "com.yf.smart.weloopx.dist,com.yf.smart.weloopx.beta,com.yf.smart.weloopx.alpha";
        // Matches an exact entry of the comma-separated list.
        return Arrays.asList(weloopApps.split(",")).contains(packagename);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable = null;

        PackageManager manager = context.getPackageManager();
        try {
            drawable = manager.getApplicationIcon(packageName);

        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }

        // These checks run after the lookup, so for these two names the bundled drawable replaces
        // even an installed app's icon; case is ignored.
        if ("com.yf.smart.sms".equalsIgnoreCase(packageName)) {
            drawable = context.getResources().getDrawable(R.drawable.label_message);
        }

        if ("com.yf.smart.phone".equalsIgnoreCase(packageName)) {
            drawable = context.getResources().getDrawable(R.drawable.label_phone);
        }

        return drawable;
    }

    /**
     * Only a missing package is caught, and it leaves appName empty.
     */
    public static String getAppLabel(Context context, String packageName) {
        String appName = "";

        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            LogUtils.logInfo(TAG, "packageName = " + packageName);
            info = pm.getApplicationInfo(packageName, 0);
            appName = info.loadLabel(pm).toString();
            LogUtils.logInfo(TAG, "appName = " + appName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        LogUtils.logInfo(TAG, "packageName = " + packageName + ", appName = " + appName);
        return appName;

    }
}
