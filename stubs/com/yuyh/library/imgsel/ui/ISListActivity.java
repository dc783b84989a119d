// Stand-in for ImageSelector (com.yuyh.library.imgsel), not served by a registry: the image list
// screen. There is no gallery to browse, so the pick is made from the files the run provides:
// whoever runs the app (a test, say) puts image paths in GALLERY; the screen picks the first
// maxNum of them (one unless multiSelect), finishes with RESULT_OK and the paths under "result",
// or with RESULT_CANCELED when GALLERY is empty. Must be declared in the manifest.
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yuyh.library.imgsel.config.ISListConfig;

import java.util.ArrayList;
import java.util.List;

public class ISListActivity extends Activity {
    public static final String EXTRA_CONFIG = "config";
    public static final String INTENT_RESULT = "result";
    /** The files this run's gallery holds, in the order they are picked. */
    public static final List<String> GALLERY = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISListConfig config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        int max = config == null ? 1 : config.multiSelect ? config.maxNum : 1;
        ArrayList<String> picked = new ArrayList<>(GALLERY.subList(0, Math.max(0, Math.min(max, GALLERY.size()))));
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, picked));
        }
        finish();
    }
}
