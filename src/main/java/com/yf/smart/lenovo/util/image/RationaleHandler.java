/*
 * Explains a permission request, reporting the user's answer through the given listener.
 */
package com.yf.smart.lenovo.util.image;

public interface RationaleHandler {
    /**
     * rationale
     */
    void handle(int requestCode, PermissionDialogListener listener);
}
