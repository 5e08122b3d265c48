/*
 * Records MP4 video with the camera held by a CameraManager into the device's video directory.
 * startRecording creates a MediaRecorder and a VIDEO_ file, then calls prepareAndStart, which
 * unlocks the camera for the recorder and starts it. autoFocusCallback takes the same path after
 * focusing but reuses the existing recorder. stopRecording stops and resets the recorder and locks
 * the camera again; releaseRecorder frees the recorder and only then sends the media scan prepared
 * at start.
 */
package com.yf.smart.lenovo.util.dgcam;

import com.yf.smart.lenovo.util.camera.CameraUtils;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;

import com.yf.gattlib.util.LogUtils;

import java.io.File;

public class RecordVideoManager {
    private Activity activity;
    private CameraManager cameraManager;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private File videoFile;
    private boolean recording;
    /**
     * Built once recording starts and sent by releaseRecorder; it is cleared when stop fails, so
     * the deleted file is not scanned.
     */
    private Intent scanIntent;
    private File storageDir;
    private String relativeDir;
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            LogUtils.logInfo("RecordVideoManager", "start record 1.1");
            File mediaFile = RecordVideoManager.this.videoFile = CameraUtils.createMediaFile(RecordVideoManager.this.storageDir.getAbsolutePath() + RecordVideoManager.this.relativeDir, "VIDEO_", ".mp4");
            RecordVideoManager.this.prepareAndStart(RecordVideoManager.this.cameraManager.getCamera(), mediaFile.getAbsolutePath(), (Camera.Size)null, RecordVideoManager.this.cameraManager.getCameraOrientation());
            LogUtils.logInfo("RecordVideoManager", "start record 1.2");
        }
    };

    public RecordVideoManager(Activity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        CameraPathProvider cameraPathProvider = new CameraPathProvider();
        this.storageDir = Environment.getExternalStorageDirectory();
        this.relativeDir = cameraPathProvider.getVideoDirectory();
        File parentFolder = new File(this.storageDir, this.relativeDir);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }

    }

    public void startRecording() {
        LogUtils.logInfo("RecordVideoManager", "start record 0.1");
        this.mediaRecorder = new MediaRecorder();
        LogUtils.logInfo("RecordVideoManager", "start record 0.2");
        File mediaFile = this.videoFile = CameraUtils.createMediaFile(this.storageDir.getAbsolutePath() + this.relativeDir, "VIDEO_", ".mp4");
        this.prepareAndStart(this.cameraManager.getCamera(), mediaFile.getAbsolutePath(), (Camera.Size)null, this.cameraManager.getCameraOrientation());
        LogUtils.logInfo("RecordVideoManager", "start record 0.4");
    }

    public void stopRecording() {
        // Does nothing unless a recording was started; the flag is cleared in every case.
        if (this.recording && this.mediaRecorder != null) {
            try {
                // IllegalStateException is caught first and ignored, so only other runtime
                // failures delete the file.
                this.mediaRecorder.stop();
            } catch (IllegalStateException ignored) {
            } catch (RuntimeException e) {
                // stop throws when no valid data was captured; the file reference is dropped, the
                // file is deleted and its media scan is cancelled.
                File file = this.videoFile;
                this.videoFile = null;
                this.scanIntent = null;
                if (file != null) {
                    file.delete();
                }
            }

            // reset returns the recorder to its idle state for reuse, and lock gives the camera
            // back to the app.
            this.mediaRecorder.reset();
            if (this.camera != null) {
                try {
                    this.camera.lock();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.recording = false;
    }

    /**
     * Locks and forgets the camera, releases the recorder, then sends any pending scan, each only
     * once. It also runs when starting fails.
     */
    public void releaseRecorder() {
        if (this.camera != null) {
            try {
                this.camera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.camera = null;
        }

        if (this.mediaRecorder != null) {
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }

        if (this.scanIntent != null) {
            this.activity.sendBroadcast(this.scanIntent);
            this.scanIntent = null;
        }

        this.recording = false;
    }

    /**
     * The profile's frame size is replaced by CameraManager's video size, so
     * setupCameraAndStartPreview must have run first; otherwise reading the size throws and the
     * catch releases everything.
     */
    private boolean prepareAndStart(Camera cam, String targetFile, Camera.Size outputSize, int cameraOrientation) {
        try {
            LogUtils.logInfo("RecordVideoManager", "start record 2.1");
            this.camera = cam;
            CamcorderProfile profile = CamcorderProfile.get(this.cameraManager.getCameraId(), 1);
            Camera.Size previewSize = this.cameraManager.getVideoSize();
            LogUtils.logInfo("RecordVideoManager", "start record 2.2,old w:h = " + profile.videoFrameWidth + ":" + profile.videoFrameHeight + ",new w:h = " + previewSize.width + ":" + previewSize.height);
            profile.videoFrameWidth = previewSize.width;
            profile.videoFrameHeight = previewSize.height;
            // The camera must be unlocked before setCamera so that MediaRecorder can drive it;
            // stopRecording and releaseRecorder lock it again.
            cam.unlock();
            LogUtils.logInfo("RecordVideoManager", "start record 2.3");
            this.mediaRecorder.setCamera(cam);
            LogUtils.logInfo("RecordVideoManager", "start record 2.4, orientationHint=" + cameraOrientation);
            this.mediaRecorder.setOrientationHint(cameraOrientation);
            // MediaRecorder requires this order: sources before setProfile, the output file before
            // prepare, and prepare before start.
            this.mediaRecorder.setAudioSource(1);
            this.mediaRecorder.setVideoSource(1);
            LogUtils.logInfo("RecordVideoManager", "start record 2.5");
            this.mediaRecorder.setProfile(profile);
            LogUtils.logInfo("RecordVideoManager", "start record 2.6");
            this.mediaRecorder.setOutputFile(targetFile);
            this.mediaRecorder.prepare();
            LogUtils.logInfo("RecordVideoManager", "start record 2.7");
            this.mediaRecorder.start();
            LogUtils.logInfo("RecordVideoManager", "start record 2.8");
            // Recording and the scan intent are set only after start succeeds, so any exception
            // above leaves recording false.
            this.recording = true;
            this.scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + targetFile));
        } catch (Exception e) {
            LogUtils.logInfo("RecordVideoManager", "start record 2.9");
            e.printStackTrace();
            this.releaseRecorder();
        }

        LogUtils.logInfo("RecordVideoManager", "start record 2.10");
        return this.recording;
    }

    public boolean isRecording() {
        return this.recording;
    }
}
