/*
 * Single-field editor for the work age: it prefills the input from the intent_workage string
 * extra, and on 确认 returns the trimmed text under the same key with RESULT_OK, then closes. The
 * caller parses a non-empty reply as an integer and keeps its previous value on an empty one.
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
 * 修改工作年限
 */
public class EditWorkAgeActivity extends BaseActivity {
    private ImageView returnButton;
    private TextView titleText;
    private EditText workAgeInput;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
        setContentView(R.layout.mine_edit_workage);

        initViews();
    }

    private void initViews() {
        returnButton = (ImageView) findViewById(R.id.txt_return);
        returnButton.setOnClickListener(mExitListener);
        titleText = (TextView) findViewById(R.id.text_title_content);
        titleText.setText("修改工作年限");
        saveButton = (TextView) findViewById(R.id.title_ope);
        saveButton.setText("确认");
        saveButton.setVisibility(View.VISIBLE);

        workAgeInput = (EditText) findViewById(R.id.workage);
        Intent intent = getIntent();
        if (intent != null) {
            String workage = intent.getStringExtra("intent_workage");
            // A missing or empty extra leaves the input blank; otherwise the cursor is placed at
            // the length of the trimmed text.
            if (!TextUtils.isEmpty(workage)) {
                workAgeInput.setText(workage);
                workAgeInput.setSelection(workAgeInput.getText().toString().trim().length());
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returned as text, not as a number; for example, input " 4 " comes back as "4",
                // which the caller shows as "4年".
                String name = workAgeInput.getText().toString().trim();
                // Reuses the launching intent as the result, so the original extra is overwritten
                // under the same key.
                Intent intent = getIntent();
                intent.putExtra("intent_workage", name);
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    @Override
    public void processResult(Message msg) {

    }

}
