/*
 * Takes still pictures with the camera held by a CameraManager and saves them as JPEG files in the
 * device's photo directory. takePicture can set the flash first, then capturePicture requests a
 * JPEG. jpegCallback writes the file, requests a media scan, passes the bytes to the
 * PictureDataListener and restarts preview. The takingPicture flag stops captures from
 * overlapping: takePicture sets it, and it is cleared when the JPEG callback ends or when the
 * capture call throws.
 */
package com.yf.smart.lenovo.util.dgcam;

import com.yf.smart.lenovo.util.camera.CameraUtils;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;

import com.yf.gattlib.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCaptureManager {
    private static final String TAG = PhotoCaptureManager.class.getSimpleName();
    private Activity activity;
    private CameraManager cameraManager;
    private CameraPathProvider pathProvider;
    private File storageDir;
    private String relativePath;
    private PictureDataListener pictureListener;
    private boolean takingPicture = false;
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            LogUtils.logDefault(TAG + " onAutoFocus");
            PhotoCaptureManager.this.capturePicture(camera);
        }
    };
    Camera.AutoFocusCallback emptyFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.logInfo(TAG, "onPictureTaken");
            // CameraUtils makes the file, with prefix IMG_, in the photo directory that the
            // constructor created.
            File pictureFile = CameraUtils.createMediaFile(PhotoCaptureManager.this.storageDir.getAbsolutePath() + PhotoCaptureManager.this.relativePath, "IMG_", ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                String path = pictureFile.getPath();
                // The scan broadcast and the listener run only after a successful write.
                PhotoCaptureManager.this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
                if (PhotoCaptureManager.this.pictureListener != null) {
                    PhotoCaptureManager.this.pictureListener.onPictureData(data);
                }
            } catch (FileNotFoundException e) {
                LogUtils.logInfo(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                LogUtils.logInfo(TAG, "Error accessing file: " + e.getMessage());
            }

            // Preview is restarted after every capture, whether or not the file was written, and
            // only then is the flag cleared.
            camera.stopPreview();
            LogUtils.logInfo(TAG, "picture is saved, startPreview");
            camera.startPreview();
            PhotoCaptureManager.this.takingPicture = false;
            LogUtils.logInfo(TAG, "after taking picture and startPreview");
            LogUtils.logDebug(TAG, "takePicture end mIsTaking:" + PhotoCaptureManager.this.takingPicture);
        }
    };

    public PhotoCaptureManager(Activity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.pathProvider = new CameraPathProvider();
        // The photo directory under external storage is created here if it is missing, before any
        // picture is written.
        this.storageDir = Environment.getExternalStorageDirectory();
        this.relativePath = this.pathProvider.getPhotoDirectory();
        File parentFolder = new File(this.storageDir, this.relativePath);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

    }

    public void setPictureListener(PictureDataListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    /**
     * The flash is set only when needVerify is true: mode 1001 gives on, 1002 gives off and any
     * other value auto. It is applied even while a capture is running, though the capture itself
     * is then skipped, as it is when no camera is open.
     */
    public void takePicture(int mode, boolean needVerify) {
        Camera camera = this.cameraManager.getCamera();
        if (needVerify && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (mode == 1001) {
                parameters.setFlashMode("on");
            } else if (mode == 1002) {
                parameters.setFlashMode("off");
            } else {
                parameters.setFlashMode("auto");
            }

            camera.setParameters(parameters);
        }

        if (!this.takingPicture && camera != null && this.jpegCallback != null) {
            this.takingPicture = true;
            LogUtils.logDebug(TAG, "take mIsTaking:" + this.takingPicture);
            this.capturePicture(camera);
        }

    }

    /**
     * Only the JPEG callback is passed, with no raw callback. If takePicture throws, the flag is
     * reset so the next request is not blocked.
     */
    private void capturePicture(Camera camera) {
        try {
            camera.takePicture(new Camera.ShutterCallback() {
                public void onShutter() {
                }
            }, null, this.jpegCallback);
        } catch (Exception e) {
            this.takingPicture = false;
            LogUtils.logError(TAG + "拍照出错 e" + e.getMessage());
        }

    }

    /**
     * The focus result is ignored. With no open camera the call throws inside the try and is only
     * logged.
     */
    public void autoFocus() {
        Camera camera = this.cameraManager.getCamera();

        try {
            camera.autoFocus(this.emptyFocusCallback);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

    }

    public boolean isTakingPicture() {
        return this.takingPicture;
    }

    /**
     * Overrides the guard that takePicture checks; setting it to true blocks further captures
     * until it is cleared.
     */
    public void setTakingPicture(boolean takingPicture) {
        this.takingPicture = takingPicture;
    }
}
