/*
 * Lets the user attach one certificate photo and send its path back to the screen that launched
 * it. The "intent_type_position" extra picks the title and example image. The "path" extra can
 * preload an earlier photo. Tapping the upload area checks storage permission and then opens the
 * image selector with request code 100. The first path it returns becomes imagePath and updates
 * the view states. Delete clears the photo, and submit returns RESULT_OK with the current path.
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
import com.android.airayi.api.ServiceApi;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.ImageSelectorHelper;
import com.android.airayi.util.PermissionHelper;
import com.yuyh.library.imgsel.ISNav;

import java.util.ArrayList;

public class CertificateActivity extends BaseActivity {

    /**
     * Parallel to titles: both arrays have nine entries and share the same position index, so a
     * position outside 0 to 8 makes initViews throw.
     */
    private static final int[] icons = {R.drawable.health_ic, R.drawable.mumcare_ic, R.drawable.babycare_ic,
            R.drawable.galact_ic, R.drawable.dietician_ic, R.drawable.postrepair_ic, R.drawable.infantile_ic,
            R.drawable.degree_ic, R.drawable.completion_ic};
    public static final String[] titles = {"健康证", "母婴护理师证", "育婴师证", "催乳师证", "营养师证", "产后修复证", "小儿推拿证", "学位证", "毕业证"};

    private ImageView backButton;
    private TextView titleView;
    private ImageView exampleImage;

    private RelativeLayout uploadLayout;
    private TextView uploadText;
    private ImageView uploadImage;
    private ImageView deleteImage;
    /**
     * Null or empty means no photo; updateImageState and pickImage both test it with
     * TextUtils.isEmpty.
     */
    private String imagePath;

    private TextView submitButton;

    private ServiceApi authPresenter;
    private Intent intent;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_auth_certificate);
        authPresenter = new ServiceApi(mUiHandler);
        intent = getIntent();
        if (intent != null) {
            // Falls back to index 0 when the caller sends no position.
            position = intent.getIntExtra("intent_type_position", 0);
            imagePath = intent.getStringExtra("path");
        }
        initViews();
        // Must run after initViews, because it changes the visibility of views that initViews
        // looks up.
        updateImageState();
    }

    private void initViews() {
        backButton = findViewById(R.id.txt_return);
        backButton.setOnClickListener(mExitListener);
        titleView = findViewById(R.id.text_title_content);
        titleView.setText(titles[position]);

        exampleImage = get(R.id.example_img);
        exampleImage.setImageResource(icons[position]);

        uploadLayout = get(R.id.upload_img_layout);
        uploadText = get(R.id.upload_img_text);
        uploadText.setText(titles[position] + "正面");
        uploadImage = get(R.id.upload_img);
        deleteImage = get(R.id.delete_img);

        submitButton = get(R.id.certificate_submit);

        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImage.setVisibility(View.GONE);
                uploadImage.setVisibility(View.INVISIBLE);
                uploadText.setVisibility(View.VISIBLE);
                // Set to empty rather than null, so submitting after a delete returns an empty
                // path.
                imagePath = "";
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the launching intent, so the caller's own extras, such as the position,
                // come back too, with "path" overwritten.
                Intent data = getIntent();
                data.putExtra("path", imagePath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void updateImageState() {
        if (TextUtils.isEmpty(imagePath)) {
            deleteImage.setVisibility(View.GONE);
            uploadImage.setVisibility(View.INVISIBLE);
            uploadText.setVisibility(View.VISIBLE);
        } else {
            deleteImage.setVisibility(View.VISIBLE);
            uploadImage.setVisibility(View.VISIBLE);
            uploadText.setVisibility(View.INVISIBLE);
            setImage(imagePath, uploadImage, R.drawable.health_ic);
        }
    }

    private void pickImage() {
        // Holds only one photo: while one is set, tapping does nothing until the user deletes it.
        if (!TextUtils.isEmpty(imagePath)) {
            return;
        }
        // When the helper reports false, no selector opens on this tap.
        if (!PermissionHelper.getInstance().requestStoragePermissions(this)) {
            return;
        }
        // Request code 100 must match the check in onActivityResult.
        ISNav.getInstance().toListActivity(this, ImageSelectorHelper.createConfig(this), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("result");
            // Only the first selected path is used; a null or empty list leaves the current state
            // unchanged.
            if (list != null && list.size() != 0) {
                imagePath = list.get(0);
                updateImageState();
            }
        }
    }

    @Override
    public void processResult(Message message) {
    }
}
