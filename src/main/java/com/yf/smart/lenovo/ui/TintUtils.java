/*
 * Loads a drawable resource and tints it with the theme_white colour state list.
 */
package com.yf.smart.lenovo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.yf.smart.lenovo.R;

/**
 * 着色工具
 */
public class TintUtils {
    /**
     * 返回基础色调的drawable
     */
    public static Drawable getTintedDrawable(Context context, int resId) {
        Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(context.getResources().getDrawable(resId));
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable.mutate(), context.getResources().getColorStateList(R.color.theme_white));
        return drawable;
    }
}
