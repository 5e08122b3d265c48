package com.yf.smart.lenovo.util.dgcam;

/**
 * Receives the raw-callback bytes from takePicture, which may be null.
 */
public interface PictureDataListener {
    void onPictureData(byte[] data);
}
