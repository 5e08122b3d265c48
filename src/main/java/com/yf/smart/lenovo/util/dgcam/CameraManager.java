/*
 * Keeps one android.hardware.Camera open at a time and configures it for preview, still pictures
 * and video. Callers choose an id with setCameraId or switchCamera and open it with openCamera.
 * They then pass the surface to setupCameraAndStartPreview, which stores the surface size, picks
 * preview, picture and video sizes, and starts preview. The camera, id, flash mode and previewing
 * flag are shared state, and the video size and orientation set here are read later when recording
 * starts.
 */
package com.yf.smart.lenovo.util.dgcam;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.camera.CameraUtils;

import java.io.IOException;
import java.util.List;

public class CameraManager {
    private Activity activity;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private Camera.Size videoSize;
    private int cameraOrientation;
    private int displayOrientation;
    private boolean previewing = false;
    private Camera camera;
    private int surfaceWidth;
    private int surfaceHeight;

    public int getCameraId() {
        return cameraId;
    }

    private int cameraId;
    /**
     * Last flash mode the device accepted; openCamera applies it again to each newly opened
     * camera, so it carries over when the camera is switched.
     */
    private String flashMode = "off";
    private int cameraCount;

    public CameraManager(Activity activity) {
        this.activity = activity;
        this.cameraCount = CameraUtils.getCameraCount();
    }

    /**
     * Any camera already held is released first, so only one is open. If open throws, the
     * exception is printed and camera stays null.
     */
    public void openCamera() {
        if (this.camera != null) {
            this.releaseCamera();
        }

        try {
            this.camera = Camera.open(this.cameraId);
            this.setFlashMode(this.flashMode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void releaseCamera() {
        if (this.camera != null) {
            // The field is cleared before lock and release, so the manager drops the camera even
            // if either call throws; lock reclaims the camera if a MediaRecorder had unlocked it.
            Camera camera1 = this.camera;
            this.camera = null;
            this.previewing = false;

            try {
                camera1.lock();
                camera1.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isBackCamera() {
        // Reports true only for id 0.
        return this.getCameraId() == 0;
    }

    public void setCameraId(int id) {
        this.cameraId = id % this.cameraCount;
    }

    /**
     * A negative id picks the next camera in turn: with cameraId 1 and two cameras, (1 + 1) % 2
     * gives 0. Preview must be set up again after the reopen.
     */
    public void switchCamera(int id) {
        this.stopPreview();
        if (id < 0) {
            id = (this.cameraId + 1) % this.cameraCount;
        }

        this.cameraId = id % this.cameraCount;
        this.openCamera();
    }

    public Camera.Size getVideoSize() {
        return this.videoSize;
    }

    public int getCameraOrientation() {
        return this.cameraOrientation;
    }

    public void setupCameraAndStartPreview(SurfaceHolder cameraPreviewHolder, int width, int height) {
        LogUtils.logDebug("CameraManager","1 setupCameraAndStartPreview, w:h" + width + ":" + height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // If no camera is open, or its parameters cannot be read, nothing is configured and
        // preview stays stopped.
        if (this.camera != null) {
            Camera.Parameters cameraParameters = null;

            try {
                cameraParameters = this.camera.getParameters();
            } catch (Exception ignored) {
            }

            if (cameraParameters == null) {
                return;
            }

            this.cameraOrientation = CameraUtils.getCameraOrientation(this.cameraId);
            this.videoSize = CameraUtils.getOptimalVideoSize(cameraParameters, this.surfaceWidth, this.surfaceHeight);
            // When no video size suits the surface, the optimal preview size is used instead, so
            // videoSize is set for recording.
            if (this.videoSize == null) {
                this.videoSize = CameraUtils.getOptimalPreviewSize(cameraParameters, this.surfaceWidth, this.surfaceHeight);
            }
            LogUtils.logDebug("CameraManager","2 setupCameraAndStartPreview, video w:h" + this.videoSize.width + ":" + this.videoSize.height);
            this.previewSize = CameraUtils.getOptimalPreviewSize(cameraParameters, this.surfaceWidth, this.surfaceHeight);
            LogUtils.logDebug("CameraManager","3 setupCameraAndStartPreview, preview w:h" + this.previewSize.width + ":" + this.previewSize.height);
            cameraParameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
            this.pictureSize = CameraUtils.getLargestPictureSize(cameraParameters);
            LogUtils.logDebug("CameraManager","4 setupCameraAndStartPreview, picture w:h" + this.pictureSize.width + ":" + this.pictureSize.height);
            cameraParameters.setPictureSize(this.pictureSize.width, this.pictureSize.height);
            cameraParameters.setPictureFormat(256);
            cameraParameters.setJpegQuality(85);
            // The JPEG rotation comes from getDisplayOrientation, so saved pictures follow the
            // current screen rotation for this camera.
            cameraParameters.setRotation(getDisplayOrientation(this.activity, this.cameraId, this.camera));
            // Parameters are applied before the preview display is attached, and preview starts
            // only if attaching the holder succeeded.
            this.camera.setParameters(cameraParameters);
            this.camera.cancelAutoFocus();
            int displayRotation = CameraUtils.getRotation(this.activity);
            this.displayOrientation = CameraUtils.setCameraDisplayOrientation(this.cameraId, this.camera, displayRotation);
            if (this.setPreviewDisplay(cameraPreviewHolder)) {
                this.startPreview();
            }

        }
    }

    /**
     * Returns false only on IOException, which is printed; other exceptions reach the caller.
     */
    public boolean setPreviewDisplay(SurfaceHolder holder) {
        boolean success = true;

        try {
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public void startPreview() {
        if (!this.isPreviewing()) {
            if (this.surfaceHeight > 0) {
                Camera.Parameters cameraParameters = this.camera.getParameters();
                if (this.surfaceHeight != cameraParameters.getPreviewSize().height) {
                    cameraParameters.setPreviewSize(this.surfaceWidth, this.surfaceHeight);
                }
            }

            this.camera.startPreview();
            this.previewing = true;
        }

    }

    public void stopPreview() {
        // Does nothing when preview is not running or no camera is open; the flag is cleared
        // before the camera call.
        if (this.previewing && this.camera != null) {
            this.previewing = false;
            this.camera.stopPreview();
        }

    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * Returns true only when the camera lists the mode as supported and it was applied, and only
     * then is the mode remembered for later reopenings. Any exception is logged and yields false.
     */
    public boolean setFlashMode(String flashMode) {
        boolean success = false;
        if (this.camera != null) {
            try {
                Camera.Parameters cameraParameters = this.camera.getParameters();
                List<String> flashModes = cameraParameters.getSupportedFlashModes();
                if (flashModes != null && flashModes.contains(flashMode)) {
                    cameraParameters.setFlashMode(flashMode);
                    this.camera.setParameters(cameraParameters);
                    this.flashMode = flashMode;
                    success = true;
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }

        return success;
    }

    public boolean supportsFlashModes() {
        Camera.Parameters cameraParameters = this.camera.getParameters();
        List<String> flashModes = cameraParameters.getSupportedFlashModes();
        // More than one supported mode is needed for a real choice; a null list counts as no
        // support.
        return flashModes != null && flashModes.size() > 1;
    }

    public boolean isPreviewing() {
        return this.previewing;
    }

    /**
     * The orientation and the rounded rotation are added when facing is 1 and subtracted
     * otherwise. With orientation 90 and rotation 90, facing 1 gives 180 and the other case gives
     * 0. Rounding turns 134 into (45 + 134) / 90 * 90 = 90, and 135 into 180.
     */
    public static int getDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = CameraUtils.getDisplayRotation(activity);
        // round to the nearest multiple of 90 degrees
        degrees = (45 + degrees) / 90 * 90;
        int result;
        if (info.facing == 1) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }
}
