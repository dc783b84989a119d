package com.android.airayi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.airayi.system.AppState;
import com.lvfq.pickerview.a_2;
import com.lvfq.pickerview.b_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

    public interface OnOptionSelectedListener {
        void onOptionSelected(View v, int index);
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    /**
     * JPEG bytes of the bitmap (quality 90). With recycle set the bitmap is recycled afterwards.
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A content uri through the app's FileProvider ("<package>.fileprovider") from Android 7 on, a
     * file uri before.
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = AppState.appContext;
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * An Activity or other Context is returned as it is; a framework or support Fragment gives its
     * activity. Anything else, or null, gives null.
     */
    public static Context resolveContext(Object target) {
        if (target instanceof Context) {
            return (Context) target;
        } else if (target instanceof android.app.Fragment) {
            return ((android.app.Fragment) target).getActivity();
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        }
        return null;
    }

    /**
     * Copies every file of the app's databases dir into the app's external files dir "backup".
     */
    public static void backupDatabases() {
        Context context = AppState.appContext;
        File dbDir = context.getDatabasePath("area.db").getParentFile();
        File backupDir = context.getExternalFilesDir("backup");
        if (backupDir == null) {
            backupDir = new File(context.getFilesDir(), "backup");
        }
        if (dbDir == null || !dbDir.isDirectory()) {
            return;
        }
        backupDir.mkdirs();
        File[] files = dbDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                copyFile(file, new File(backupDir, file.getName()));
            }
        }
    }

    private static void copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The InputMethodManager keeps the last served views of a window; any that belong to the
     * closing activity are cleared so the activity can be collected.
     */
    public static void clearInputMethodViews(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fieldNames = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fieldNames) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                // The field is not there on this Android version.
            }
        }
    }

    /**
     * One-level option picker opening on index selected; the listener gets the picked index.
     */
    public static void showOptionPicker(Activity activity, ArrayList<String> options, int selected,
                                        boolean cyclic, String title,
                                        final OnOptionSelectedListener listener) {
        a_2<String> picker = new a_2<String>(activity);
        picker.a(title);
        picker.a(options);
        picker.a(cyclic, false, false);
        picker.a(selected, 0);
        picker.a(new a_2.a_3() {
            @Override
            public void a(int options1, int option2, int options3) {
                if (listener != null) {
                    listener.onOptionSelected(null, options1);
                }
            }
        });
        if (!picker.e()) {
            picker.d();
        }
    }

    /**
     * Time picker of the given type opening on now; the picked time reaches the listener
     * formatted with format, e.g. "yyyy-MM-dd".
     */
    public static void showDatePicker(Activity activity, b_2.b_3 type, String title,
                                      final String format, boolean cyclic,
                                      final OnTimeSelectedListener listener) {
        b_2 picker = new b_2(activity, type);
        picker.a(title);
        picker.a(cyclic);
        picker.a(new Date());
        picker.a(new b_2.a_3() {
            @Override
            public void a(Date date) {
                if (listener != null) {
                    listener.onTimeSelected(new SimpleDateFormat(format).format(date));
                }
            }
        });
        if (!picker.e()) {
            picker.d();
        }
    }
}
