/*
 * Single-field editor for the signature: it prefills the input from the intent_sign extra, and on
 * 确认 returns the trimmed text under the same key with RESULT_OK, then closes. The caller shows an
 * empty result as the unset label.
 */
package com.android.airayi.ui.mine.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;

/**
 * 个性签名
 */
public class EditSignActivity extends BaseActivity {
    private ImageView returnButton;
    private TextView titleText;
    private EditText signInput;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
        setContentView(R.layout.mine_edit_sign);

        initViews();
    }

    private void initViews() {
        returnButton = (ImageView) findViewById(R.id.txt_return);
        returnButton.setOnClickListener(mExitListener);
        titleText = (TextView) findViewById(R.id.text_title_content);
        titleText.setText("修改个性签名");
        saveButton = (TextView) findViewById(R.id.title_ope);
        saveButton.setText("确认");
        saveButton.setVisibility(View.VISIBLE);

        signInput = (EditText) findViewById(R.id.sign);
        Intent intent = getIntent();
        if (intent != null) {
            String sex = intent.getStringExtra("intent_sign");
            // A missing or empty extra leaves the input blank; otherwise the cursor goes to the
            // end of the trimmed text, so "ab " puts it at position 2.
            if (!TextUtils.isEmpty(sex)) {
                signInput.setText(sex);
                signInput.setSelection(signInput.getText().toString().trim().length());
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is returned even when it is empty, which clears the signature in
                // the caller.
                String name = signInput.getText().toString().trim();
                // The launching intent is reused as the result, so its other extras travel back as
                // well.
                Intent intent = getIntent();
                intent.putExtra("intent_sign", name);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    @Override
    public void processResult(Message msg) {

    }

}
