/*
 * Generic screen for editing one line of text, launched for a result. start packs the page title,
 * the field label, the starting text, whether empty input is refused and the maximum length.
 * Saving hands the trimmed text back under the same content key.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.ClearEditText;
import com.android.airayi.ui.view.TitleLayout;

public class EditInfoActivity extends BaseActivity {

    private TitleLayout titleLayout;

    private TextView infoTitleText;

    private ClearEditText contentEdit;

    private String title;

    private String infoTitle;

    private String content;

    private boolean notNull;

    private int maxLength;

    private Intent intent;

    /**
     * The caller receives the result in its onActivityResult under requestCode, with the edited
     * text in "intent_key_content".
     */
    public static void start(Activity activity, String title, String infoTitle, String content, boolean notNull, int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditInfoActivity.class);
        intent.putExtra("intent_key_title", title);
        intent.putExtra("intent_key_info_title", infoTitle);
        intent.putExtra("intent_key_content", content);
        intent.putExtra("intent_key_notnull", notNull);
        intent.putExtra("intent_key_content_maxlength", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // 去透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));

        intent = getIntent();

        title = intent.getStringExtra("intent_key_title");
        infoTitle = intent.getStringExtra("intent_key_info_title");
        content = intent.getStringExtra("intent_key_content");
        // notNull defaults to true. maxLength defaults to 0, so callers must pass a positive
        // length, because LengthFilter(0) accepts no characters.
        notNull = intent.getBooleanExtra("intent_key_notnull", true);
        maxLength = intent.getIntExtra("intent_key_content_maxlength", 0);

        titleLayout = get(R.id.title_layout);
        infoTitleText = get(R.id.info_title);
        contentEdit = get(R.id.info_content_et);

        titleLayout.setTitleText(title);
        titleLayout.getOptionTextView().setText("保存");
        infoTitleText.setText(infoTitle);

        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            // Puts the cursor at the trimmed length, which is the end of the text when it has no
            // surrounding whitespace.
            contentEdit.setSelection(contentEdit.getText().toString().trim().length());
        }

        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        contentEdit.setFilters(filters);

        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace trims to empty and is refused when notNull is set.
                String content = contentEdit.getText().toString().trim();
                if (notNull && TextUtils.isEmpty(content)) {
                    showToast("输入内容不能为空");
                    return;
                }
                // Reuses the launching intent, so the result also carries the original extras,
                // with the content replaced.
                intent.putExtra("intent_key_content", content);
                setResult(RESULT_OK, intent);
                hideInputMethod(contentEdit);
                finish();
            }
        });
    }

    /**
     * This screen makes no API requests, so there is nothing to handle.
     */
    @Override
    public void processResult(Message msg) {
    }
}
