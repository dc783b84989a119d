/*
 * Edits business-license details: one photo plus a name and a registration number, returned to the
 * caller. Values come in through the "path", "name" and "number" extras, and refreshImage shows
 * them. The image selector with request code 100 supplies a new photo. Submit returns all three
 * with RESULT_OK once both text fields are non-empty.
 */
package com.android.airayi.ui.mine.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.util.PermissionHelper;
import com.yuyh.library.imgsel.ISNav;

import java.util.ArrayList;

public class LicenseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
	private ImageView licenseImage;
	private ImageView deleteImage;
	private TextView licenseText;
	private EditText nameEdit;
	private EditText numberEdit;
	private TextView submitButton;
	private RelativeLayout licenseLayout;
	private ScrollView scrollView;
	/**
	 * The "" default is overwritten in onCreate by the extra, which may be null. TextUtils.isEmpty
	 * treats null and "" alike.
	 */
	private String licensePath = "";
	private String licenseName;
	private String licenseNumber;

	@Override
	protected void onCreate(Bundle paramBundle) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		adjustInputMethod = false;
		super.onCreate(paramBundle);
		setContentView(R.layout.mine_auth_license);
		licensePath = getIntent().getStringExtra("path");
		licenseName = getIntent().getStringExtra("name");
		licenseNumber = getIntent().getStringExtra("number");

		initViews();

		refreshImage();
	}

	private void initViews() {
		backButton = findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
        titleText = findViewById(R.id.text_title_content);
        titleText.setText("营业执照");
		scrollView = (ScrollView)get(R.id.mine_auth_license_scrollview);
		licenseLayout = (RelativeLayout) get(R.id.license_layout);
		licenseText = (TextView) get(R.id.license_text);
		licenseImage = (ImageView) get(R.id.license_img);
		deleteImage = (ImageView) get(R.id.license_delete_img);
		nameEdit = (EditText) get(R.id.license_nema_text);
		numberEdit = (EditText) get(R.id.license_registernumber_text);
		submitButton = (TextView) get(R.id.license_submit);

		licenseLayout.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void refreshImage() {
		if(TextUtils.isEmpty(licensePath)){
			deleteImage.setVisibility(View.GONE);
			licenseImage.setVisibility(View.INVISIBLE);
			licenseText.setVisibility(View.VISIBLE);
		}else{
			deleteImage.setVisibility(View.VISIBLE);
			licenseImage.setVisibility(View.VISIBLE);
			licenseText.setVisibility(View.INVISIBLE);
			setImage(licensePath, licenseImage, R.drawable.license_ic);
		}
		// licenseName and licenseNumber change only on submit. A refresh after picking a photo
		// therefore resets the fields to those stored values and drops any unsubmitted typing.
		nameEdit.setText(licenseName);
		numberEdit.setText(licenseNumber);
	}

	@Override
	public void processResult(Message paramMessage) {

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.license_layout:
				pickImage();
				break;
            case R.id.license_delete_img:
            	deleteImage.setVisibility(View.GONE);
            	licenseImage.setVisibility(View.INVISIBLE);
            	licenseText.setVisibility(View.VISIBLE);
            	licensePath = "";
                break;
            case R.id.license_submit:
            	licenseName = nameEdit.getText().toString().trim();
	            licenseNumber = numberEdit.getText().toString().trim();
	            // Only the name and number are required; the photo path may be empty. Scrolling to
	            // the bottom brings the form's lower part into view.
	            if(TextUtils.isEmpty(licenseName) || TextUtils.isEmpty(licenseNumber)){
	            	showToast("请按要求填写执照信息");
	            	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	                return;
	            }

            	// The launching intent is reused as the result, carrying the trimmed text and a
            	// path that may be "".
            	Intent intent = getIntent();
	            intent.putExtra("path", licensePath);
            	intent.putExtra("name", licenseName);
            	intent.putExtra("number", licenseNumber);
	            setResult(RESULT_OK, intent);
	            finish();
                break;
		}
	}

	private void pickImage() {
		// Tapping while a photo is shown does nothing; it must be deleted first.
		if(!TextUtils.isEmpty(licensePath)) return;

		if(!PermissionHelper.getInstance().requestStoragePermissions(this))
			return;

		ISNav.getInstance().toListActivity(LicenseActivity.this, ImageSelectorHelper.createConfig(LicenseActivity.this), 100);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 100 matches the code used in pickImage. Only the first returned path is kept.
		if(requestCode == 100 && resultCode == RESULT_OK && data != null){
			ArrayList<String> images = data.getStringArrayListExtra("result");
			if(images != null && images.size()!= 0){
				licensePath = images.get(0);
				refreshImage();
			}
		}
	}
}
