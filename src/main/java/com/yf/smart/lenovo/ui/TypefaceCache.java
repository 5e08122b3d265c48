package com.yf.smart.lenovo.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * A cache class for typeface objects.
 */
public final class TypefaceCache {

    /**
     * Keyed by asset path. Entries are never removed, and the plain HashMap has no locking, so
     * callers should stay on one thread.
     */
    private static HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Create and cache typeface object from assets.
     * 
     * @param context the current context
     * @param path the asset path of the font file
     * @return the typeface loaded from the supplied path
     */
    public static Typeface loadTypeface(Context context, String path) {
        Typeface tf = cache.get(path);
        // Only the first request for a path reads the asset; later calls return the same Typeface
        // instance.
        if (tf == null) {
            tf = Typeface.createFromAsset(context.getAssets(), path);
            cache.put(path, tf);
        }

        return tf;
    }
}
