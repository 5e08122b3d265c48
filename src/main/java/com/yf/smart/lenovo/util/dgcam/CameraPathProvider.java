/*
 * Builds the photo and video directories, relative to the storage root, by editing "/DCIM/Camera/"
 * for particular device models; each replacement works on the result of the one before.
 */
package com.yf.smart.lenovo.util.dgcam;

import com.yf.gattlib.device.DeviceModel;

public class CameraPathProvider {
    public String getPhotoDirectory() {
        String path = "/DCIM/Camera/";
        if (DeviceModel.isVivoX710l()) {
            path = "/DCIM/Camera/".replace("DCIM/Camera", "相机");
        }

        if (DeviceModel.isM353()) {
            path = path.replace("DCIM/Camera", "Camera");
        }

        if (DeviceModel.isMx4()) {
            // On Mx4 the photo path becomes "/DCIM/".
            path = path.replace("Camera/", "");
        }

        return path;
    }

    public String getVideoDirectory() {
        String path = "/DCIM/Camera/";
        if (DeviceModel.isVivoX710l()) {
            path = "/DCIM/Camera/".replace("DCIM/Camera", "相机");
        }

        if (DeviceModel.isM353() || DeviceModel.isMx4()|| DeviceModel.isM351()|| DeviceModel.isMx4Pro()) {
            // For these models videos go to "/DCIM/Video/" instead of the camera folder.
            path = path.replace("Camera", "Video");
        }

        return path;
    }
}
