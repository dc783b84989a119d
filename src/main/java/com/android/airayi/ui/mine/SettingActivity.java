/*
 * Settings screen with feedback, logout and version display, plus two hidden tap gestures. Every
 * seventh tap on the version title backs up the databases, and every seventh tap on the version
 * number flips Logger.enabled and saves the new value in AppState.prefs. Logout ends the session
 * through UserSession and closes the screen; no network replies are handled here.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.UserSession;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.DeviceInfo;
import com.android.airayi.util.Logger;
import com.android.airayi.util.Utils;

public class SettingActivity extends BaseActivity {

    /**
     * Counts taps on the version number; kept on the activity, so it starts from 0 again whenever
     * the activity is recreated.
     */
    private int clickCount;

    private ImageView returnButton;
    private TextView titleView;
    private LinearLayout versionLayout;
    private TextView versionTitleView;
    private TextView versionCodeView;
    private TextView feedbackView;
    private TextView quitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_setting);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));

        returnButton = (ImageView) findViewById(R.id.txt_return);
        returnButton.setOnClickListener(this.mExitListener);
        titleView = (TextView) findViewById(R.id.text_title_content);
        titleView.setText("设置");
        versionLayout = (LinearLayout) findViewById(R.id.version_layout);
        versionTitleView = (TextView) findViewById(R.id.setting_version_title);
        versionCodeView = (TextView) findViewById(R.id.version_code);
        feedbackView = (TextView) findViewById(R.id.feedback);
        quitView = (TextView) findViewById(R.id.quit);
        // For example version name "1.2" with version code 15 is shown as "1.2.15".
        versionCodeView.setText(DeviceInfo.readVersionName() + "." + DeviceInfo.getVersionCode());

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SettingActivity.this, FeedbackActivity.class);
                SettingActivity.this.startActivity(it);
            }
        });

        quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession.getInstance().logout(0);
                SettingActivity.this.finish();
            }
        });

        versionTitleView.setOnClickListener(new View.OnClickListener() {
            // This counter lives in the listener instance, apart from clickCount, so the two
            // gestures count independently.
            private int tapCount = 0;
            @Override
            public void onClick(View v) {
                tapCount++;
                // Fires on taps 7, 14, 21 and so on, not just once.
                if (tapCount % 7 == 0) {
                    Utils.backupDatabases();
                    showToast("示例应用");
                }
            }
        });

        versionCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                if (clickCount % 7 == 0) {
                    // The new flag is stored under a fixed key in prefs, so the choice outlives
                    // this screen.
                    Logger.enabled = !Logger.enabled;
                    AppState.prefs.putBoolean("a1b2c3", Logger.enabled);
                    // The toast shows the version text followed by "o" when logging became enabled
                    // and "c" when it became disabled.
                    String openstr = "";
                    if (Logger.enabled) {
                        openstr = "o";
                    } else {
                        openstr = "c";
                    }
                    showToast(versionCodeView.getText().toString() + openstr);
                }
            }
        });
    }

    @Override
    public void processResult(Message message) {
        // This screen starts no requests, so every message is ignored.
        return;
    }
}
