package com.yf.smart.lenovo.map;

import android.graphics.Bitmap;

/**
 * Receives a map snapshot bitmap, either cached or freshly captured.
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
