/*
 * Lets the user edit a location as free text and hands it back to the caller. The incoming
 * intent's "intent_address" extra seeds the field. On save, the trimmed text is written into that
 * same intent, which is returned with RESULT_OK; the back arrow closes without setting a result.
 */
package com.android.airayi.ui.mine.info;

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

public class EditAddressActivity extends BaseActivity {

	private EditText addressEdit;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_edit_address);
		// Kept as a field because the save handler reuses this intent as the result, so every
		// other extra the caller passed goes back with it.
		intent = getIntent();
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));
		initViews();
	}

	@Override
	public void processResult(Message msg) {
	}

	private void initViews() {
		ImageView backView = (ImageView)get(R.id.txt_return);
		TextView titleView = (TextView)get(R.id.text_title_content);
		addressEdit = (EditText)get(R.id.et_city);
		if (intent != null) {
			String address = intent.getStringExtra("intent_address");
			if (!TextUtils.isEmpty(address)) {
				addressEdit.setText(address);
			}
			// Places the cursor after the trimmed text. That length is at most the full text
			// length, so the index stays in range.
			addressEdit.setSelection(addressEdit.getText().toString().trim().length());
		}
		TextView confirmButton = (TextView)findViewById(R.id.title_ope);
		titleView.setText("所在地");
		confirmButton.setText("保存");
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String numberText = addressEdit.getText().toString().trim();
				intent.putExtra("intent_address", numberText);
				setResult(RESULT_OK, intent);
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
				finish();
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
				finish();
			}
		});
	}
}
