// Stand-in for PictureSelector (com.luck.picture.lib; the served build is androidx-only): the
// selection mode that picks one item.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;

    private PictureConfig() {
    }
}
