/*
 * Writes an 800 by 400 PNG to the cache, opens ImageCropActivity with its path, confirms the crop
 * and checks the result, which should be RESULT_OK and a non-empty crop.png in the same folder.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yf.smart.lenovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar crop hands back the cropped picture's file under "path". */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    @Test
    public void confirmingTheCropReturnsTheCroppedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.png");
        // javax.imageio writes the file on the JVM that runs the tests; a blank image is enough,
        // because only the output's place and size are checked.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", photo);

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent(app, ImageCropActivity.class).putExtra("path", photo.getPath())).setup().get();
        crop.findViewById(R.id.btn_crop_ok).performClick();
        // Idling lets the work posted by the confirm click finish before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(crop);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File cropped = new File(shadow.getResultIntent().getStringExtra("path"));
        // The result is expected at crop.png in the cache folder, not next to the source photo.
        assertEquals(new File(app.getCacheDir(), "crop.png"), cropped);
        assertTrue(cropped.length() > 0);
    }
}
