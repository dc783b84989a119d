/*
 * Lets the user edit a nickname and hands the trimmed text back in the "intent_nickname" extra of
 * the launching intent, with RESULT_OK. The field is seeded from that extra when it is non-empty,
 * and the back button uses the base class's exit listener.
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

public class EditNickNameActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText;
	private TextView confirmButton;
	private EditText nicknameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
		setContentView(R.layout.mine_edit_nickname);
		initViews();
	}

	@Override
	public void processResult(Message msg) {
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = (TextView)findViewById(R.id.text_title_content);
		titleText.setText("修改昵称");
		confirmButton = (TextView)findViewById(R.id.title_ope);
		confirmButton.setText("确认");
		confirmButton.setVisibility(View.VISIBLE);
		nicknameEdit = (EditText)findViewById(R.id.nickname);
		Intent intent = getIntent();
		if (intent != null) {
			String nickname = intent.getStringExtra("intent_nickname");
			if (!TextUtils.isEmpty(nickname)) {
				nicknameEdit.setText(nickname);
				// Moves the cursor to the end of the trimmed text so typing continues after the
				// existing nickname.
				nicknameEdit.setSelection(nicknameEdit.getText().toString().trim().length());
			}
		}
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No check is made here, so an empty or all-space entry returns an empty string.
				String nicknameText = nicknameEdit.getText().toString().trim();
				Intent intent = getIntent();
				// Reusing getIntent() sends back every extra the caller passed, with only the
				// nickname replaced.
				intent.putExtra("intent_nickname", nicknameText);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
