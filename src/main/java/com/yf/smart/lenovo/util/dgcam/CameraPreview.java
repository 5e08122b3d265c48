/*
 * A SurfaceView that drives the shared CameraManager from its surface callbacks. Creating the
 * surface opens a camera if none is held. Each size change stops preview and configures the camera
 * again with the new width and height, which starts preview again when a camera is open.
 * Destroying the surface neither stops preview nor releases the camera.
 */
package com.yf.smart.lenovo.util.dgcam;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private CameraManager cameraManager;

    public CameraPreview(Context context, CameraManager cameraManager) {
        super(context);
        this.cameraManager = cameraManager;
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        this.holder.setType(3);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (this.cameraManager.getCamera() == null) {
            this.cameraManager.openCamera();
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() != null) {
            this.cameraManager.stopPreview();
            this.cameraManager.setupCameraAndStartPreview(holder, width, height);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
