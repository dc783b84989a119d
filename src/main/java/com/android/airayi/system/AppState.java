package com.android.airayi.system;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.airayi.bean.json.TagBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state, filled by App.onCreate.
 */
public class AppState {
    public static Context appContext;
    public static Context context;
    public static PreferenceHelper prefs;
    public static Handler mainHandler;
    /** The home page tags the server sent last. */
    public static final List<TagBean> tags = new ArrayList<>();
    /** The resumed activity; null between two activities. */
    public static WeakReference<Activity> currentActivity;
    public static int screenWidth;

    static void init(Context app) {
        appContext = app;
        context = app;
        prefs = new PreferenceHelper(app.getSharedPreferences("airayi", Context.MODE_PRIVATE));
        mainHandler = new Handler(Looper.getMainLooper());
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        tags.clear();
        currentActivity = null;
    }
}
