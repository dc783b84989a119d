/*
 * Lets the user edit an age and returns it as the int extra "intent_age" on the launching intent,
 * with RESULT_OK. The field is seeded from that same extra, and the back button uses the base
 * class's exit listener.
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

public class EditAgeActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	private TextView confirmButton;
	private EditText ageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
		setContentView(R.layout.mine_edit_age);
		initViews();
	}

	@Override
	public void processResult(Message msg) {
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = (TextView)findViewById(R.id.text_title_content);
		titleText.setText("修改年龄");
		confirmButton = (TextView)findViewById(R.id.title_ope);
		confirmButton.setText("确认");
		confirmButton.setVisibility(View.VISIBLE);
		ageEdit = (EditText)findViewById(R.id.age);
		Intent intent = getIntent();
		if (intent != null) {
			// getIntExtra always yields a number, defaulting to 0, so the field shows "0" when no
			// age was passed.
			String age = intent.getIntExtra("intent_age", 0) + "";
			if (!TextUtils.isEmpty(age)) {
				ageEdit.setText(age);
				ageEdit.setSelection(ageEdit.getText().toString().trim().length());
			}
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ageText = ageEdit.getText().toString().trim();
				// parseInt throws on empty or non-numeric text, and the catch reports a format
				// error. Values above 127 are rejected, so "130" shows the limit toast while "25"
				// is returned.
				try {
					int age = Integer.parseInt(ageText);
					if (age > 127) {
						showToast("年龄不能超过127岁");
					}
					else {
						Intent intent = getIntent();
						intent.putExtra("intent_age", age);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					showToast("数字格式错误");
				}
			}
		});
	}
}
