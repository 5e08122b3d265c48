/*
 * Base for dialogs that, when their window background is made transparent, also switch that window
 * to full screen.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.view.Window;

public abstract class WindowDialogFragment extends BaseDialogFragment  {

    @Override
    protected void setTransparentBackground(Window window) {
        super.setTransparentBackground(window);
        setFullScreen(window);
    }



}
