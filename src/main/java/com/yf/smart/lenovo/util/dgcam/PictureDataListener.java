package com.yf.smart.lenovo.util.dgcam;

/**
 * Receives the JPEG bytes from takePicture once they are written to the picture file.
 */
public interface PictureDataListener {
    void onPictureData(byte[] data);
}
