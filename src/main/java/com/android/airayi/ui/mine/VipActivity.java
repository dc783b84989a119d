/*
 * Buys VIP: the confirm button starts payment through selectPayType with this screen's ContentApi,
 * and success is detected in two ways. A successful BUY_CONTENT reply, or a payment flag found in
 * AppState.prefs when the screen resumes, marks the user as VIP in prefs and returns RESULT_OK
 * with the launching intent before closing.
 */
package com.android.airayi.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;

public class VipActivity extends BaseActivity {

    /**
     * The intent that started this screen, handed back through setResult on success.
     */
    private Intent resultIntent;
    private ContentApi loader;

    private ImageView returnButton;
    private TextView titleView;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_vip);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));

        resultIntent = getIntent();
        loader = new ContentApi(mUiHandler);
        initViews();
    }

    private void initViews() {
        returnButton = (ImageView) findViewById(R.id.txt_return);
        returnButton.setOnClickListener(this.mExitListener);
        titleView = (TextView) this.findViewById(R.id.text_title_content);
        titleView.setText("购买VIP");
        confirmButton = get(R.id.confirm_buy);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(loader, 0, 5, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set outside this class, so it is checked each time the screen returns to the
        // foreground; clearing it keeps a later visit from closing at once.
        if (AppState.prefs.getBoolean("is.wxpay.success", false)) {
            AppState.prefs.putBoolean("login.isvip", true);
            AppState.prefs.putBoolean("is.wxpay.success", false);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void processResult(Message message) {
        ApiResult result = (ApiResult) message.obj;
        if (message.what == RequestCodeG.BUY_CONTENT) {
            // A failed purchase shows the server message and leaves the screen open.
            if (!result.isSuccess()) {
                showToast(result.message);
                return;
            } else {
                AppState.prefs.putBoolean("login.isvip", true);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }
    }
}
