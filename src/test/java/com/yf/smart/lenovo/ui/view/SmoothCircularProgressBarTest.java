/*
 * Draws a 100 by 100 ring at progress 50 into a bitmap with native graphics, then compares the
 * pixels at the middle of the right and left edges.
 */
package com.yf.smart.lenovo.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/** The goal ring: half the goal colours the ring from the top round to the bottom, the rest stays track. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmoothCircularProgressBarTest {

    @Test
    public void halfTheGoalFillsTheRightHalfOfTheRing() {
        SmoothCircularProgressBar ring = new SmoothCircularProgressBar(RuntimeEnvironment.getApplication(), null);
        // Progress is set before layout and draw, so the single draw already shows the ring half
        // filled.
        ring.setProgress(50);
        ring.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(bitmap));

        // Pixel (99, 50) lies in the filled right half and must be mostly opaque with more green
        // than red. Pixel (0, 50) lies in the left half and must be drawn but with little green,
        // as track.
        int right = bitmap.getPixel(99, 50);
        int left = bitmap.getPixel(0, 50);
        // The pixel's hex value is the failure message, so a failing check shows the colour it
        // found.
        assertTrue(Integer.toHexString(right), Color.alpha(right) > 0x80 && Color.green(right) > Color.red(right));
        assertTrue(Integer.toHexString(left), Color.alpha(left) > 0 && Color.green(left) < 0x40);
    }
}
