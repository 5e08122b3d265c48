/*
 * Receives the result of a permission request, identified by its request code.
 */
package com.yf.smart.lenovo.util.image;

public interface PermissionCallback {
    void onGranted(int requestCode);

    void onDenied(int requestCode);
}
