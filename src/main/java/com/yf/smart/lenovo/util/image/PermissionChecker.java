/*
 * Answers permission questions for an Activity, a support Fragment or a platform Fragment passed
 * as a plain Object. Grant checks resolve a Context from the object and ask it about this
 * process's pid and uid. Rationale checks call the host's own
 * shouldShowRequestPermissionRationale. PermissionHelper uses getRationalePermissions to decide
 * whether to send the user to settings.
 */
package com.yf.smart.lenovo.util.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 权限检查器
 * </pre>
 */
public class PermissionChecker {

    /**
     * Returns, in input order, the permissions for which the host would show a rationale; an empty
     * array means none. Any other object type throws IllegalArgumentException, and a null object
     * throws NullPointerException from getClass(). TargetApi only silences the lint check and adds
     * no runtime version guard.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static String[] getRationalePermissions(Object object, String... permissions) {
        List<String> needRationaleList = new ArrayList<>(1);

        if (object instanceof Activity) {
            for (String permission : permissions) {
                if (((Activity) object).shouldShowRequestPermissionRationale(permission)) {
                    needRationaleList.add(permission);
                }
            }
        } else if (object instanceof Fragment) {
            for (String permission : permissions) {
                if (((Fragment) object).shouldShowRequestPermissionRationale(permission)) {
                    needRationaleList.add(permission);
                }
            }
        } else if (object instanceof android.app.Fragment) {
            for (String permission : permissions) {
                if (((android.app.Fragment) object).shouldShowRequestPermissionRationale(permission)) {
                    needRationaleList.add(permission);
                }
            }
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support.");
        }

        return needRationaleList.toArray(new String[needRationaleList.size()]);
    }


    /**
     * Results line up with permissions by index, each being the GRANTED or DENIED value returned
     * by checkPermission.
     */
    static int[] checkPermissions(Object object, String... permissions) {
        int[] results = new int[permissions.length];

        for (int i = 0; i < results.length; i++) {
            results[i] = checkPermission(object, permissions[i]);
        }

        return results;
    }

    /**
     * Keeps input order; for example, with only CAMERA granted, (CAMERA, READ_SMS) yields just
     * READ_SMS.
     */
    static String[] getDeniedPermissions(Object object, String... permissions) {
        List<String> deniedList = new ArrayList<>(1);

        for (String permission : permissions) {
            if (checkPermission(object, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }

        return deniedList.toArray(new String[deniedList.size()]);
    }

    private static int checkPermission(Object object, String permission) {
        Context context = getContext(object);
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }


    /**
     * A Fragment not attached to an activity gives a null context here, which makes
     * checkPermission throw NullPointerException.
     */
    private static Context getContext(Object object) {
        Context context;
        if (object instanceof Context) {
            context = (Context) object;
        } else if (object instanceof Fragment) {
            context = ((Fragment) object).getActivity();
        } else if (object instanceof android.app.Fragment) {
            context = ((android.app.Fragment) object).getActivity();
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support to get the context.");
        }
        return context;
    }
}
