/*
 * Static helpers for the android.hardware.Camera API: choosing preview, picture and video sizes
 * from a camera's supported lists, working out the display orientation from the camera's mounting
 * angle and the screen rotation, naming time-stamped media files, and turning a picked image's
 * content URI into a file path. The preview and video size choosers share a two-pass search. The
 * first pass looks only at sizes within 0.1 of the target aspect ratio. If none qualify, the
 * second pass looks at all sizes. Each pass keeps the size whose height is closest to the target.
 * No state is kept between calls.
 */
package com.yf.smart.lenovo.util.camera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Surface;

import com.yf.gattlib.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {
    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Example: a 1280x720 target has a ratio of 1.78. A 1920x1080 size (1.78) passes the ratio
     * filter with a height gap of 360, while 640x480 (1.33) is skipped in the first pass. Returns
     * null when the camera lists no preview sizes.
     */
    public static Camera.Size getOptimalPreviewSize(Camera.Parameters parameters, int savedWidth, int savedHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) savedWidth / savedHeight;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = savedHeight;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // Strict less-than keeps the earlier size when two sizes have the same height gap.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // No size matched the aspect ratio, so fall back to the closest height whatever the shape.
        if (optimalSize == null) {

            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Returns the size with the largest pixel area (width times height). Earlier sizes win ties,
     * and an empty list gives null.
     */
    public static Camera.Size getLargestPictureSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        int tmpsize = 0;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            int s = size.height * size.width;

            if (tmpsize < s) {
                tmpsize = s;
                result = size;
            }
        }

        return result;
    }

    /**
     * Picks a video size that is also a supported preview size, preferring the
     * target aspect ratio and then the closest height.
     */
    public static Camera.Size getOptimalVideoSize(Camera.Parameters parameters, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // When the camera reports no separate video sizes this is null, and the preview sizes are
        // searched instead.
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        if (videoSizes == null) {
            videoSizes = previewSizes;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            // A size also has to appear among the preview sizes, so the result can be null even
            // when video sizes exist.
            if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {

            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Turns the Surface rotation constant into degrees, with unknown values counting as 0. It then
     * combines that with the camera's mounting angle. The result is applied to camera only when
     * camera is non-null, and it is returned either way.
     */
    public static int setCameraDisplayOrientation(int cameraId, Camera camera, int rotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        LogUtils.logInfo("RecordVideoManager", "cameraRotationDegree: cameraId, info.orientation, degrees, displayRotation=" + cameraId + "," + info.orientation+"," + degrees+"," + rotation);
        // For a back camera mounted at 90 with the display at 0, the result is (90 - 0 + 360) %
        // 360 = 90. Adding 360 keeps the value non-negative before the modulo.
        int result;
        // Example: a front camera mounted at 270 with the display at 90 gives (270 + 90) % 360 =
        // 0, then (360 - 0) % 360 = 0. The second step reverses the angle because the front
        // preview is mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            //前置摄像头方向
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            //后置摄像头方向
            result = (info.orientation - degrees + 360) % 360;
        }
        if (camera != null) {
            camera.setDisplayOrientation(result);
        }
        return result;
    }

    /**
     * A new file named prefix + time stamp + extension in dir, which is made if missing.
     */
    public static File createMediaFile(String dir, String prefix, String extension) {
        // Only the folder is created here; the returned File is not created on disk.
        File folder = new File(dir);
        folder.mkdirs();
        // The US locale keeps the time stamp in ASCII digits whatever the device locale. Two calls
        // within the same second with the same prefix and extension give the same name.
        return new File(folder, prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension);
    }

    /**
     * The display's rotation as a Surface.ROTATION_* constant.
     */
    public static int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * The display's rotation in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        // ROTATION_0 and any unknown value both map to 0 degrees.
        switch (getRotation(activity)) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The file path of a picked image's content URI, or "" when it cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        String selection = null;
        String[] args = null;
        // For a document URI, the part of the id after the first colon is used as the MediaStore
        // image row id, and the query goes to external images. If there is no colon, indexOf
        // returns -1 and the whole id is used.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            selection = MediaStore.Images.Media._ID + "=?";
            args = new String[]{id.substring(id.indexOf(':') + 1)};
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Try-with-resources closes the cursor when it is non-null. Any RuntimeException from the
        // query is logged and ends in the empty-string result, as does a missing row or a null
        // column value.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils.logInfo("CameraUtils", "getPath: " + e);
        }
        return "";
    }
}
