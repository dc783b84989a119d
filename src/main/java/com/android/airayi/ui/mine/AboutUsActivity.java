/*
 * Builds the about screen once in onCreate: the title bar gets its text and one text view shows
 * the app name, a space, then the version name from DeviceInfo.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;
import com.android.airayi.util.DeviceInfo;

/** 关于我们: the app's name and version; it makes no request */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_about);
        TitleLayout titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("关于我们");
        TextView versionText = (TextView) get(R.id.about_version);
        // Example: an app name "X" and version name "1.2" give "X 1.2".
        versionText.setText(getString(R.string.app_name) + " " + DeviceInfo.readVersionName());
    }

    /**
     * Left empty because no api object is created here, so no result message is ever handled.
     */
    @Override
    public void processResult(Message msg) {

    }
}
