/*
 * Reports whether external storage is currently in the mounted state.
 */
package com.android.airayi.util;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
}
