/*
 * Collects feedback text and submits it. The confirm button rejects input that is blank after
 * trimming with a centered toast, and otherwise sends the trimmed text through
 * ServiceApi.submitSuggestion. The SUBMIT_SUGGESTION reply in processResult shows the server
 * message and closes the screen only on success.
 */
package com.android.airayi.ui.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.ToastUtils;

/** 意见反馈 */

public class FeedbackActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;
    private EditText contentEdit;
    private TextView confirmButton;
    private ServiceApi feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_feedback);
        backButton = (ImageView) findViewById(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleText = (TextView) findViewById(R.id.text_title_content);
        titleText.setText("意见反馈");
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        confirmButton = (TextView) findViewById(R.id.feedback_confirm);
        feedbackRequest = new ServiceApi(mUiHandler);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // trim makes input made only of spaces count as empty.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtils.showCenterToast(FeedbackActivity.this, "意见不能为空");
                    return;
                }
                // The text is read and trimmed again, so the value sent is the same one that
                // passed the check. Each tap sends a new request; the button is not disabled while
                // one is pending.
                feedbackRequest.submitSuggestion(contentEdit.getText()
                        .toString().trim());
            }
        });

    }

    @Override
    public void processResult(Message msg) {
        if (msg.what == RequestCodeH.SUBMIT_SUGGESTION) {
            ApiResult result = getModelResult(msg);
            showToast(result.message);
            if (result.isSuccess()) {
                // On failure the screen stays open with the typed text kept, so the user can send
                // again.
                finish();
            }
        }
    }

}
