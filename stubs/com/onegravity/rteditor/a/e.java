// Stand-in for the rich text editor library (com.onegravity.rteditor, under the obfuscated names
// the app calls), not served by a registry: the editor's link to its Activity:
// starts a screen for a result, which a headless fragment added to the Activity receives.
package com.onegravity.rteditor.a;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class e {
    interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private final Activity activity;

    public e(Activity activity) {
        this.activity = activity;
    }

    void startActivityForResult(Intent intent, ResultListener listener) {
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, "rte_result").commit();
    }

    public static class ResultFragment extends Fragment {
        Intent intent;
        ResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
