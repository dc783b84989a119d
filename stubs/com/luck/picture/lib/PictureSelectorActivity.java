// Stand-in for PictureSelector (com.luck.picture.lib; the served build is androidx-only): the
// picker screen, gallery and camera alike. There is no gallery or camera, so the pick is made from
// the files the run provides: whoever runs the app (a test, say) puts paths in GALLERY. The screen
// takes, in order, up to the asked number of those whose name tells the asked kind (image/video),
// writes a centre crop at the asked aspect ratio into PictureFileUtils.cacheDir when cropping is
// asked for (an image that does not decode is skipped), and finishes with RESULT_OK and the
// LocalMedia list that PictureSelector.obtainMultipleResult reads, or RESULT_CANCELED when nothing
// fits. Must be declared in the manifest.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MIME_TYPE = "mime_type", EXTRA_MAX = "max", EXTRA_CROP = "crop",
            EXTRA_ASPECT_X = "aspect_x", EXTRA_ASPECT_Y = "aspect_y";
    /** The files this run's gallery (and camera) holds, in the order they are picked. */
    public static final List<String> GALLERY = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String kind = in.getIntExtra(EXTRA_MIME_TYPE, 0) == PictureMimeType.ofVideo() ? "video/" : "image/";
        int max = in.getIntExtra(EXTRA_MAX, 1);
        boolean crop = in.getBooleanExtra(EXTRA_CROP, false) && kind.equals("image/");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : GALLERY) {
            String type = URLConnection.guessContentTypeFromName(path);
            if (picked.size() >= max || type == null || !type.startsWith(kind)) {
                continue;
            }
            String cutPath = crop ? crop(path, in.getIntExtra(EXTRA_ASPECT_X, 0), in.getIntExtra(EXTRA_ASPECT_Y, 0)) : null;
            if (!crop || cutPath != null) {
                picked.add(new LocalMedia(path, cutPath));
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, picked));
        }
        finish();
    }

    /** The largest centred part of the image with the ratio x:y (the whole image without one). */
    private String crop(String path, int x, int y) {
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        int w = src.getWidth(), h = src.getHeight();
        if (x > 0 && y > 0) {
            if ((long) w * y > (long) h * x) {
                w = Math.max(1, h * x / y);
            } else {
                h = Math.max(1, w * y / x);
            }
        }
        Bitmap cut = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        try {
            File dir = PictureFileUtils.cacheDir(this);
            dir.mkdirs();
            File out = File.createTempFile("crop_", ".jpg", dir);
            FileOutputStream os = new FileOutputStream(out);
            try {
                cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
