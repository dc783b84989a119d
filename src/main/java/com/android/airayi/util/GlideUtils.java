/*
 * Loads a URL into an ImageView through Glide. The shorter overloads fill in the avatar drawable
 * for placeholder and error, and pass no extra options, before reaching the six-argument method.
 */
package com.android.airayi.util;

import android.content.Context;
import android.widget.ImageView;

import com.android.airayi.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImage(context, url,
                R.drawable.avatar_ic,
                R.drawable.avatar_ic,
                imageView);
    }

    public static void loadImage(Context context, String url, int placeholderResId, int errorResId, ImageView imageView) {
        loadImage(context,url,placeholderResId,errorResId,imageView,null);
    }

    /**
     * A null requestOptions is replaced by a fresh RequestOptions before the fixed settings are
     * added.
     */
    public static void loadImage(Context context, String url, int placeholderResId, int errorResId, ImageView imageView, RequestOptions requestOptions) {
        RequestOptions options = requestOptions;
        if (options == null) {
            options = new RequestOptions();
        }
        options.dontAnimate()
                .placeholder(placeholderResId)
                .error(errorResId);
        // The application context ties the request to the app's lifetime rather than to a single
        // screen.
        Glide.with(context.getApplicationContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }
}
