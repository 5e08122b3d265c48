/*
 * Stand-in for PictureSelector 2's PictureSelector (com.luck.picture.lib), a library that no registry
 * serves: opens the picker (see PictureSelectionModel), reads the system picker's answer into LocalMedia
 * items, compressing pictures when asked, and shows a picture in the system's viewer (ACTION_VIEW).
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** Shows the item at position in the system's viewer. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(toUri(media.getPath()), media.getPictureType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * The items the system's picker returned in data (several in its ClipData, or one as its data), at
     * most the picker's maxSelectNum; with compress on, each picture gets a compressed copy in the cache.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel options = PictureSelectionModel.last;
        List<LocalMedia> medias = new ArrayList<LocalMedia>();
        for (Uri uri : uris) {
            if (options != null && medias.size() >= options.maxSelectNum) {
                break;
            }
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            String type = options == null ? null : options.context.getContentResolver().getType(uri);
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(path);
            }
            if (type == null) {
                type = "image/jpeg";
            }
            int mimeType = PictureMimeType.isPictureType(type);
            String compressPath = null;
            if (options != null && options.compress && mimeType == PictureMimeType.ofImage()) {
                compressPath = compress(options.context, uri, options.compressMaxKB, medias.size());
            }
            medias.add(new LocalMedia(path, compressPath, type, mimeType, 0));
        }
        return medias;
    }

    private static Uri toUri(String path) {
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    /**
     * Writes the picture as a JPEG into the cache, lowering the quality in steps until it fits maxKB
     * (no limit when maxKB is 0); returns its path, or null when the picture cannot be read.
     */
    private static String compress(Context context, Uri uri, int maxKB, int index) {
        Bitmap bitmap;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxKB > 0 && bytes.size() > maxKB * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File file = new File(context.getCacheDir(), "picture_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return null;
        }
        return file.getPath();
    }
}
