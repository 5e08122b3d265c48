/*
 * Builds a runtime permission request for an Activity or a support Fragment. The setters store the
 * code, the permissions and an optional rationale handler, and return the request for chaining;
 * start then sends it. start keeps only the permissions not yet granted. With none left it reports
 * results at once; otherwise it may show the rationale first and then asks the system, whose
 * answer reaches the screen through its usual callback.
 */
package com.yf.smart.lenovo.util.image;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

/**
 * Asks the system for the permissions not yet granted, after the rationale when one is wanted.
 * When nothing is left to ask, or the user cancels the rationale, the current results go straight
 * to the screen's onRequestPermissionsResult.
 */
public class DefaultPermissionRequest implements PermissionRequest {

    /**
     * Either an Activity or a Fragment, as the two constructors allow; request and deliverResults
     * branch on which one it is.
     */
    private final Object source;
    private int requestCode;
    private String[] permissions = new String[0];
    private RationaleHandler rationaleHandler;

    public DefaultPermissionRequest(Activity activity) {
        source = activity;
    }

    public DefaultPermissionRequest(Fragment fragment) {
        source = fragment;
    }

    @Override
    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public PermissionRequest rationale(RationaleHandler rationaleHandler) {
        this.rationaleHandler = rationaleHandler;
        return this;
    }

    @Override
    public void start() {
        // Computed once and captured by the listener, so a confirm asks for exactly the
        // permissions that were denied when start ran.
        final String[] denied = PermissionChecker.getDeniedPermissions(source, permissions);
        if (denied.length == 0) {
            deliverResults();
        } else if (rationaleHandler != null && PermissionChecker.getRationalePermissions(source, denied).length > 0) {
            rationaleHandler.handle(requestCode, new PermissionDialogListener() {
                @Override
                public void onCancel() {
                    deliverResults();
                }

                @Override
                public void onConfirm() {
                    request(denied);
                }
            });
        } else {
            request(denied);
        }
    }

    private void request(String[] denied) {
        if (source instanceof Fragment) {
            ((Fragment) source).requestPermissions(denied, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) source, denied, requestCode);
        }
    }

    private void deliverResults() {
        // Results are read again for every permission asked, not only the denied ones, and the
        // screen's callback is called directly with the original array.
        int[] results = PermissionChecker.checkPermissions(source, permissions);
        if (source instanceof Fragment) {
            ((Fragment) source).onRequestPermissionsResult(requestCode, permissions, results);
        } else {
            ((Activity) source).onRequestPermissionsResult(requestCode, permissions, results);
        }
    }
}
