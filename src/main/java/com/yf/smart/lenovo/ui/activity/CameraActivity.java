/*
 * Builds one CameraManager in onCreate and shares it with the preview, photo and video helpers, so
 * all three work on the same camera. The shutter receiver is live only between onStart and onStop,
 * so the watch's commands go nowhere while the screen is hidden. onStop also ends any recording
 * and releases the recorder and the camera.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.yf.gattlib.client.transaction2.CameraCommand;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.dgcam.CameraManager;
import com.yf.smart.lenovo.util.dgcam.CameraPreview;
import com.yf.smart.lenovo.util.dgcam.PhotoCaptureManager;
import com.yf.smart.lenovo.util.dgcam.PictureDataListener;
import com.yf.smart.lenovo.util.dgcam.RecordVideoManager;

/**
 * Camera remote: shows the camera preview; each shutter command of the watch
 * ("pl.gatti.dgcam.ACTION_TAKE") takes a picture for OPERATION_PHOTO, or starts or stops a video for
 * OPERATION_VIDEO; other operations are ignored. Once the picture is written or the recording has
 * started or stopped, the operation's code goes back to the watch as a CameraCommand.
 */
public class CameraActivity extends BaseActivity implements PictureDataListener {

    private static final int OPERATION_PHOTO = 1;
    private static final int OPERATION_VIDEO = 2;

    private CameraManager cameraManager;
    private PhotoCaptureManager photoCaptureManager;
    private RecordVideoManager recordVideoManager;
    /**
     * Operation code echoed to the watch when a picture arrives. It is set just before takePicture
     * so that onPictureData replies with it.
     */
    private int pictureOperation;

    private final BroadcastReceiver takeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which matches neither operation and is dropped.
            int operation = intent.getIntExtra("OPERATION_TYPE", 0);
            if (operation == OPERATION_VIDEO) {
                boolean recording = recordVideoManager.isRecording();
                if (recording) {
                    recordVideoManager.stopRecording();
                } else {
                    recordVideoManager.startRecording();
                }
                // Replies only when the recording state really flipped, so a start or stop that
                // did not take effect sends nothing to the watch.
                if (recordVideoManager.isRecording() != recording) {
                    new CameraCommand((byte) operation).enqueue();
                }
            } else if (operation == OPERATION_PHOTO) {
                pictureOperation = operation;
                photoCaptureManager.takePicture(0, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        cameraManager = new CameraManager(this);
        ((FrameLayout) findViewById(R.id.camera_preview)).addView(new CameraPreview(this, cameraManager));
        photoCaptureManager = new PhotoCaptureManager(this, cameraManager);
        photoCaptureManager.setPictureListener(this);
        recordVideoManager = new RecordVideoManager(this, cameraManager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(takeReceiver, new IntentFilter("pl.gatti.dgcam.ACTION_TAKE"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(takeReceiver);
        // Ends a running recording first, then frees the recorder and finally the camera that the
        // helpers share.
        recordVideoManager.stopRecording();
        recordVideoManager.releaseRecorder();
        cameraManager.releaseCamera();
        super.onStop();
    }

    @Override
    public void onPictureData(byte[] data) {
        // Called once the picture data is ready; the byte cast keeps the code 1 unchanged.
        new CameraCommand((byte) pictureOperation).enqueue();
    }
}
