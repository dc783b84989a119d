/*
 * Edits a company phone number passed in as "intent_phone" and, on save, returns the trimmed input
 * under the same key with RESULT_OK before finishing. The text is returned as typed, with no
 * format check. processResult is empty because no server request is made.
 */
package com.android.airayi.ui.mine.website;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.TitleLayout;

/**
 * Note:修改电话
 */
public class WebsiteEditPhone extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
        setContentView(R.layout.website_edit_phone);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("公司电话");
        titleLayout.getOptionTextView().setText("保存");
        phoneInput = (EditText) get(R.id.phone);

        Intent intent = getIntent();
        if (intent != null) {
            final String phone = intent.getStringExtra("intent_phone");
            if (!TextUtils.isEmpty(phone)) {
                phoneInput.setText(phone);
                // The cursor goes to the trimmed length, normally the end of the number.
                phoneInput.setSelection(phoneInput.getText().toString().trim().length());
            }
        }

        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                Intent intent = getIntent();
                // Writing into the launching intent returns its other extras together with the new
                // phone.
                intent.putExtra("intent_phone", phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void processResult(Message msg) {
    }
}
