/*
 * Checks and requests runtime permissions, treating everything as granted below Android 6.0, where
 * permissions are granted at install. requestRequiredPermissions resolves a Context from the
 * target and, if any permission in the fixed list is missing, asks for the whole list through the
 * target's own request method.
 */
package com.android.airayi.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /**
     * Computed once, at class load, from the running device's SDK level.
     */
    public static final boolean isPreMarshmallow = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    public static final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (isPreMarshmallow) {
            return true;
        }
        // An empty array yields true; the first missing permission ends the loop.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (isPreMarshmallow) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only Activity, framework Fragment and support Fragment targets send a request; any other
     * object, or null, is ignored silently. The answer comes back to that same target.
     */
    public static void requestPermissions(Object target, String[] permissions, int requestCode) {
        if (target == null || isPreMarshmallow) {
            return;
        }
        if (target instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) target, permissions, requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, requestCode);
        } else if (target instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) target).requestPermissions(permissions, requestCode);
        }
    }

    public static void requestRequiredPermissions(Object target) {
        Context context = Utils.resolveContext(target);
        if (context == null) {
            return;
        }

        if (!hasPermissions(context, requiredPermissions)) {
            // Request code 0 is what the target's result callback receives.
            requestPermissions(target, requiredPermissions, 0);
        }
    }
}
