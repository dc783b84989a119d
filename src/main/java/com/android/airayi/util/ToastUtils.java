/*
 * Shows a short toast centred on screen, shifted down by a y offset of 100 pixels.
 */
package com.android.airayi.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void showCenterToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // 居中显示
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
