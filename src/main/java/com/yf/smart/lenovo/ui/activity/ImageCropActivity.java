/*
 * Decodes the picture downsampled to about the avatar size and shows it. On confirm it cuts the
 * centred square, scales it to 300 by 300 and writes it as a PNG in the cache directory.
 * Cancelling, or a picture that cannot be decoded, closes the screen without setting a result.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.yf.smart.lenovo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "path" to its centre square, scaled to the avatar size, and returns the
 * cropped file's path under "path".
 */
public class ImageCropActivity extends BaseActivity {

    private static final int SIZE = 300;

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_crop);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String path = getIntent().getStringExtra("path");
        BitmapFactory.decodeFile(path, options);
        // The sample size is the short side divided by 300, and at least 1. A 4000x3000 photo
        // gives 3000/300 = 10. A 200-pixel-wide one gives 0, which is raised to 1 so small
        // pictures are decoded whole.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
        options.inJustDecodeBounds = false;
        source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(source);

        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        int side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: for 400x300, side is 300 and the cut starts at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
        // Each crop overwrites the same cache file, so the returned path holds this crop only
        // until the next one.
        File file = new File(getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            showToast(R.string.set_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
        finish();
    }
}
