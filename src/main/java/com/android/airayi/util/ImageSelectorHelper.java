/*
 * Connects the image picker library to the app. init registers, on the library singleton, a loader
 * that draws picker images through GlideUtils. createConfig builds the picker's colours, title and
 * selection limits.
 */
package com.android.airayi.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.android.airayi.R;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISListConfig;

public class ImageSelectorHelper {
    public static void init() {
        ISNav.getInstance().init(new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                // Zero resource ids replace the avatar defaults that the three-argument GlideUtils
                // overload would use.
                GlideUtils.loadImage(context, path, 0, 0, imageView);
            }
        });
    }

    public static ISListConfig createConfig(Context context) {
        // Multi-select mode is on, but maxNum caps the choice at one image; the camera is offered
        // and earlier picks are not preselected.
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(true)
                .rememberSelected(false)
                .btnTextColor(ContextCompat.getColor(context, R.color.white))
                .statusBarColor(ContextCompat.getColor(context, R.color.theme_color))
                .backResId(R.drawable.return_white_ic)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(ContextCompat.getColor(context, R.color.theme_color))
                .needCamera(true)
                .maxNum(1)
                .build();
        return config;
    }
}
