/*
 * Overrides two legacy view helper methods with direct View calls: setScrollX sets the view's
 * horizontal scroll offset, and isScrollable reports whether the view is hardware accelerated.
 */
package com.yf.smart.lenovo.util.compat;

import android.annotation.TargetApi;
import android.view.View;

import com.yf.smart.lenovo.util.ViewHelperFactory;

public class ViewScrollCompat extends ViewHelperFactory.LegacyViewHelper {

    public ViewScrollCompat(View view) {
        super(view);
    }

    @Override
    @TargetApi(14)
    public void setScrollX(int scrollX) {
        view.setScrollX(scrollX);
    }

    @Override
    @TargetApi(11)
    public boolean isScrollable() {
        return view.isHardwareAccelerated();
    }

}
