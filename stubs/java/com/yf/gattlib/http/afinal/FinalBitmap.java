/*
 * Stand-in for Afinal's FinalBitmap (net.tsz.afinal, an image loader that no registry serves),
 * which the first commit carries repackaged under com.yf.gattlib.http.afinal. The app only creates
 * it (create(Context)) and keeps it; nothing is loaded through it.
 */
package com.yf.gattlib.http.afinal;

import android.content.Context;

public class FinalBitmap {

    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }
}
