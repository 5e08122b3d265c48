/*
 * Stand-in for PictureSelector 2's PictureConfig (com.luck.picture.lib.config), a library that no
 * registry serves: the request code, selection mode and media type numbers the picker uses.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** The request code of the picker's result. */
    public static final int CHOOSE_REQUEST = 188;

    /** Selection mode: several items may be picked. */
    public static final int MULTIPLE = 2;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private PictureConfig() {
    }
}
