/*
 * Receives which button the user pressed in a permission explanation dialog.
 */
package com.yf.smart.lenovo.util.image;

public interface PermissionDialogListener {
    void onCancel();

    void onConfirm();
}
