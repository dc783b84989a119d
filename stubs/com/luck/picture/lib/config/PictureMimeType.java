// Stand-in for PictureSelector (com.luck.picture.lib; the served build is androidx-only): the kind
// of media a picker opening shows.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
