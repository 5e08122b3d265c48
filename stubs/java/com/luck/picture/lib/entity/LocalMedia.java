/*
 * Stand-in for PictureSelector 2's LocalMedia (com.luck.picture.lib.entity), a library that no registry
 * serves: one picked item, its path (a file path or a content URI), its compressed copy if one was made,
 * its MIME type and media type number.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;
    private final String compressPath;
    private final String pictureType;
    private final int mimeType;
    private final long duration;

    public LocalMedia(String path, String compressPath, String pictureType, int mimeType, long duration) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return compressPath != null;
    }

    /** The file of the compressed copy, or null. */
    public String getCompressPath() {
        return compressPath;
    }

    /** The MIME type, such as "image/jpeg". */
    public String getPictureType() {
        return pictureType;
    }

    /** The media type number, see PictureMimeType. */
    public int getMimeType() {
        return mimeType;
    }

    /** Length in milliseconds; 0 for a picture. */
    public long getDuration() {
        return duration;
    }
}
