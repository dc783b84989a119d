// Stand-in for ImageSelector (com.yuyh.library.imgsel), not served by a registry: how the picker
// loads an image into a view.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
