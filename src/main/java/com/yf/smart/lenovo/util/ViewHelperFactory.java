/*
 * Chooses a ViewHelper for the running Android version: API 16 and up get ViewAnimationCompat, 14
 * and 15 get ViewScrollCompat, and older versions get LegacyViewHelper. Callers work through the
 * abstract ViewHelper, which keeps the wrapped view for subclasses to post actions to and scroll
 * horizontally.
 */
package com.yf.smart.lenovo.util;

import android.os.Build;
import android.util.Log;
import android.view.View;

import com.yf.smart.lenovo.util.animation.ViewAnimationCompat;
import com.yf.smart.lenovo.util.compat.ViewScrollCompat;

public class ViewHelperFactory {

    /**
     * 返回对应手机版本的申请类
     */
    public static final ViewHelper createViewHelper(View view) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 16) {
            return new ViewAnimationCompat(view);
        } else if (version >= 14) {
            return new ViewScrollCompat(view);
        }
        return new LegacyViewHelper(view);
    }

    public static class LegacyViewHelper extends ViewHelper {
        public LegacyViewHelper(View view) {
            super(view);
        }

        @Override
        public void post(Runnable action) {
            view.post(action);
        }

        @Override
        public boolean isScrollable() {
            // Reports no scrolling support, yet setScrollX below still moves the view.
            return false;
        }

        @Override
        public void setScrollX(int scrollX) {
            Log.d("ViewHelper", "setScrollX: " + scrollX);
            // Keeps the current vertical offset so only the horizontal one changes.
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    public static abstract class ViewHelper {
        protected View view;

        protected ViewHelper(View view) {
            this.view = view;
        }

        public abstract void post(Runnable action);

        public abstract void setScrollX(int scrollX);

        public abstract boolean isScrollable();
    }
}
