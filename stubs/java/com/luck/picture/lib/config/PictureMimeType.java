/*
 * Stand-in for PictureSelector 2's PictureMimeType (com.luck.picture.lib.config), a library that no
 * registry serves: media type numbers (image 1, video 2, audio 3) and their reading from a MIME type.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private static final int TYPE_AUDIO = 3;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    public static int ofAudio() {
        return TYPE_AUDIO;
    }

    /** The media type number of a MIME type such as "image/jpeg"; anything not video or audio is an image. */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }

    /** PictureConfig.TYPE_VIDEO for a video MIME type, TYPE_IMAGE for an image, 3 for audio. */
    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }
}
