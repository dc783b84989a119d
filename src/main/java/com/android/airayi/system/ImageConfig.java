package com.android.airayi.system;

/**
 * Crop aspect ratios (width, height) for the image pickers: avatars are round, banners wide.
 */
public class ImageConfig {
    public static final int[] avatarSize = {1, 1};
    public static final int[] bannerSize = {16, 9};
}
