/*
 * Lets the user pick photos for the front and back of an identity card and hands both paths back
 * to the caller. Starting paths arrive in the "front" and "back" extras. Each side shows either
 * its image with a delete icon or a prompt text, and refreshImages redraws both sides from the
 * path fields. Picking goes through the image selector with request code 1 for the front and 2 for
 * the back. Submit returns both paths, which may be empty, with RESULT_OK.
 */
package com.android.airayi.ui.mine.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.util.PermissionHelper;
import com.yuyh.library.imgsel.ISNav;

import java.util.ArrayList;

public class IdentitycardActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private ImageView frontImage;
	private ImageView frontDeleteImage;
	private TextView frontText;
	private ImageView backImage;
	private ImageView backDeleteImage;
	private TextView backText;
	private TextView submitButton;
	private RelativeLayout frontLayout;
	private RelativeLayout backLayout;
	private String frontPath;
	private String backPath;
    private TextView titleText;
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.mine_auth_identitycard);
		frontPath = getIntent().getStringExtra("front");
		backPath = getIntent().getStringExtra("back");
		initViews();

		// Draws both sides from the paths passed in; a missing extra leaves a side null and it
		// shows the prompt.
		refreshImages();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initViews() {
		backButton = findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
        titleText = findViewById(R.id.text_title_content);
        titleText.setText("身份证");
		frontLayout = (RelativeLayout) get(R.id.card_front_layout);
		frontText = (TextView) get(R.id.card_front_text);
		frontImage = (ImageView) get(R.id.card_front_img);
		frontDeleteImage = (ImageView) get(R.id.card_front_delete_img);
		backLayout = (RelativeLayout) get(R.id.card_back_layout);
		backText = (TextView) get(R.id.card_back_text);
		backImage = (ImageView) get(R.id.card_back_img);
		backDeleteImage = (ImageView) get(R.id.card_back_delete_img);
		submitButton = (TextView) get(R.id.card_submit);

		frontLayout.setOnClickListener(this);
		frontDeleteImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		backDeleteImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void refreshImages() {
		// A null or empty path shows the prompt. INVISIBLE, unlike GONE, still reserves the
		// image's space.
		if(TextUtils.isEmpty(frontPath)){
			frontDeleteImage.setVisibility(View.GONE);
			frontImage.setVisibility(View.INVISIBLE);
			frontText.setVisibility(View.VISIBLE);
		}else{
			frontDeleteImage.setVisibility(View.VISIBLE);
			frontImage.setVisibility(View.VISIBLE);
			frontText.setVisibility(View.INVISIBLE);
			setImage(frontPath, frontImage, R.drawable.identitycard_front_ic);
		}

		if(TextUtils.isEmpty(backPath)){
			backDeleteImage.setVisibility(View.GONE);
			backImage.setVisibility(View.INVISIBLE);
			backText.setVisibility(View.VISIBLE);
		}else{
			backDeleteImage.setVisibility(View.VISIBLE);
			backImage.setVisibility(View.VISIBLE);
			backText.setVisibility(View.INVISIBLE);
			setImage(backPath, backImage, R.drawable.identitycard_back_ic);
		}
	}

	@Override
	public void processResult(Message paramMessage) {

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.card_front_layout:
				// The request code is how onActivityResult knows which side the chosen photo
				// belongs to.
				pickImage(frontPath, 1);
				break;
            case R.id.card_front_delete_img:
				// Delete only clears the path and hides views. The ImageView keeps its old
				// picture, unseen, until a new pick calls setImage.
				frontDeleteImage.setVisibility(View.GONE);
				frontImage.setVisibility(View.INVISIBLE);
				frontText.setVisibility(View.VISIBLE);
				frontPath = "";
                break;
            case R.id.card_back_layout:
				pickImage(backPath, 2);
                break;
            case R.id.card_back_delete_img:
				backDeleteImage.setVisibility(View.GONE);
				backImage.setVisibility(View.INVISIBLE);
				backText.setVisibility(View.VISIBLE);
				backPath = "";
                break;
            case R.id.card_submit:
            	// The launching intent is reused and both extras are overwritten, so the caller
            	// gets empty strings for sides that were deleted.
            	Intent intent = getIntent();
            	intent.putExtra("front", frontPath);
            	intent.putExtra("back", backPath);
            	setResult(RESULT_OK, intent);
                this.finish();
                break;
		}
	}

	private void pickImage(String filepath, final int requestCode) {
		// A side that already has a photo ignores taps; it must be deleted before a new pick.
		if(!TextUtils.isEmpty(filepath)) return;

		// If this returns false, nothing opens and the user has to tap again.
		if(!PermissionHelper.getInstance().requestStoragePermissions(this))
			return;

		ISNav.getInstance().toListActivity(IdentitycardActivity.this, ImageSelectorHelper.createConfig(IdentitycardActivity.this), requestCode);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// The selector's chosen paths come back under "result". Only the first is used, and an
			// empty or missing list leaves the side as it was.
			ArrayList<String> images = data.getStringArrayListExtra("result");
			if(images != null && images.size()!= 0){
				frontPath = images.get(0);
				refreshImages();
			}
		}

		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> images = data.getStringArrayListExtra("result");
			if(images != null && images.size()!= 0){
				backPath = images.get(0);
				refreshImages();
			}
		}
	}
}
