/*
 * Edits a company address passed in as "intent_address" and returns the trimmed text under the
 * same key. Save writes the text into the launching intent, sets RESULT_OK, hides the keyboard and
 * finishes. The return button only hides the keyboard and finishes, without calling setResult.
 * processResult is empty because no server request is made.
 */
package com.android.airayi.ui.mine.website;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;

/**
 * Note:修改公司地址
 */
public class WebsiteEditAddress extends BaseActivity {
    private EditText addressInput;
    /**
     * Kept from onCreate because the save handler writes the result into this same intent, so
     * initViews must run after it is assigned.
     */
    private Intent intent;
    private TextView addressLabel;

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        setContentView(R.layout.mine_edit_address);

        intent = getIntent();

        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));
        initViews();
    }

    private void initViews() {
        ImageView returnButton = (ImageView) get(R.id.txt_return);
        TextView tv_title = (TextView) get(R.id.text_title_content);
        addressInput = (EditText) get(R.id.et_city);
        if (intent != null) {
            final String address = intent.getStringExtra("intent_address");
            if (!TextUtils.isEmpty(address)) {
                addressInput.setText(address);
            }
            // Puts the cursor at the trimmed length. Example: for "abc " it lands at 3, before the
            // trailing space.
            addressInput.setSelection(addressInput.getText().toString().trim().length());
        }
        addressLabel = (TextView) get(R.id.address_text);
        addressLabel.setText("地址");
        TextView title_edit = (TextView) findViewById(R.id.title_ope);

        tv_title.setText("公司地址");
        title_edit.setText("保存");

        title_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = addressInput.getText().toString().trim();
                // An empty string is still returned if the field holds only spaces.
                intent.putExtra("intent_address",address);
                setResult(RESULT_OK, intent);
                InputMethodManager imm = (InputMethodManager) WebsiteEditAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
                    finish();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) WebsiteEditAddress.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
                finish();
            }
        });
    }

    @Override
    public void processResult(Message msg) {

    }
}
