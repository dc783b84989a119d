/*
 * Splash screen shown for three seconds with the navigation bar hidden, after which it opens
 * MainActivity.
 */
package com.android.airayi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = "WelcomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Message what 1 reaches processResult through mUiHandler after 3000 ms.
        mUiHandler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == 1) {
            // 启动主界面
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the splash from the back stack, so back from MainActivity does not
            // return here.
            finish();
        }
    }
}
