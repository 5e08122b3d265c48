/*
 * Extends the scroll helper so that posted runnables run on the next animation frame through
 * View.postOnAnimation, an API 16 call.
 */
package com.yf.smart.lenovo.util.animation;

import android.annotation.TargetApi;
import android.view.View;

import com.yf.smart.lenovo.util.compat.ViewScrollCompat;

public class ViewAnimationCompat extends ViewScrollCompat {

    public ViewAnimationCompat(View view) {
        super(view);
    }

    @Override
    @TargetApi(16)
    public void post(Runnable r) {
        view.postOnAnimation(r);
    }

}
