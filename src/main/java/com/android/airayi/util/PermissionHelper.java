/*
 * One shared helper that asks an Activity for the storage and camera permissions in a single
 * request.
 */
package com.android.airayi.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first permission in the array is checked; if it is granted, this returns true
     * without requesting the rest. Otherwise it shows the system request and returns false, and
     * the answer arrives later in the Activity's onRequestPermissionsResult under
     * requestPermissionsCode.
     */
    private boolean checkAndRequest(Activity context, String[] requiredPermissions, int requestPermissionsCode) {
        if (ContextCompat.checkSelfPermission(context, requiredPermissions[0])
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    context, requiredPermissions,
                    requestPermissionsCode);
            return false;
        }
        return true;
    }

    public boolean requestStoragePermissions(Activity context) {
        String[] requiredPermissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
        };
        // The Activity's onRequestPermissionsResult receives this same code.
        return checkAndRequest(context, requiredPermissions, 508);
    }
}
