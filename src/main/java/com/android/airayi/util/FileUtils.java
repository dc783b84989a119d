package com.android.airayi.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The text after the last '.' of the file name, e.g. "photo.jpg" gives "jpg"; "" when the name
     * has no '.'.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return name.substring(index + 1);
    }

    /**
     * The app's external cache dir when external storage is mounted, otherwise the internal one.
     */
    public static File getCacheDir(Context context) {
        File dir = null;
        if (StorageUtils.isExternalStorageMounted()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
