/*
 * Edits a company introduction passed in as "intent_introduction" and, on save, returns the
 * trimmed text under the same key with RESULT_OK before finishing. processResult is empty because
 * no server request is made.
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
 * Note:修改公司介绍
 */
public class WebsiteEditIntroduction extends BaseActivity {
    private TitleLayout titleLayout;
    private EditText introductionInput;

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));

        setContentView(R.layout.website_edit_introduction);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleLayout) get(R.id.title_layout);
        titleLayout.setTitleText("公司介绍");
        titleLayout.getOptionTextView().setText("保存");

        introductionInput = (EditText) get(R.id.introduction);

        Intent intent = getIntent();
        if (intent != null) {
            final String introduction = intent.getStringExtra("intent_introduction");
            if (!TextUtils.isEmpty(introduction)) {
                introductionInput.setText(introduction);
                // The cursor goes to the trimmed length, which is the end unless the text ends in
                // whitespace.
                introductionInput.setSelection(introductionInput.getText().toString().trim().length());
            }
        }

        titleLayout.getOptionTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduction = introductionInput.getText().toString().trim();
                // The result goes back in the launching intent, so any other extras it carried are
                // returned with it.
                Intent intent = getIntent();
                intent.putExtra("intent_introduction", introduction);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void processResult(Message msg) {
    }
}
