/*
 * Shows the current account's profile, lets each field be changed through its own editor screen or
 * the image picker, and saves every field in one server call. initViews fills the working fields
 * from UserSession and AppState.prefs, and onActivityResult overwrites one field each time an
 * editor returns, matched by the REQUEST_EDIT_* codes. Saving takes two steps when a new avatar
 * was picked: uploadCover runs first, and processResult then sends updatePersonProfile with the
 * returned URL. Without a new avatar, the profile update goes out directly. A successful update
 * writes the fields back to AppState.prefs, asks UserInfoRepository to refetch the user and closes
 * the screen.
 */
package com.android.airayi.ui.mine.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.TypeBean;
import com.android.airayi.api.ActivityApi;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeE;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.system.ImageConfig;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.resume.ServicePhotoActivity;
import com.android.airayi.ui.mine.resume.ServiceResumeActivity;
import com.android.airayi.ui.view.AvatarView;
import com.android.airayi.util.GlideUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人资料
 */
public class EditPersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult or PictureSelector.forResult and matched
     * again in onActivityResult; REQUEST_EDIT_AVATAR is also the last argument of uploadCover.
     */
    private static final int REQUEST_EDIT_NICK = 0;
    private static final int REQUEST_EDIT_SIGN = 1;
    private static final int REQUEST_EDIT_WORKAGE = 2;
    private static final int REQUEST_EDIT_ADDRESS = 3;
    private static final int REQUEST_EDIT_AVATAR = 4;
    private static final int REQUEST_EDIT_AGE = 5;

    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout sexLayout;
    private LinearLayout addressLayout;

    private View ageLayout;

    private TextView ageText;

    private LinearLayout signLayout;
    private LinearLayout workYearsLayout;

    private View photoLayout;
    private TextView previewResume;

    private AvatarView avatarView;

    private TextView nicknameText;
    private TextView signText;
    private TextView addressText;
    private TextView workYearsText;

    private RadioGroup sexGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;

    private ArrayList<TypeBean> typeList;

    private ImageView returnButton;
    private TextView titleText;
    private TextView saveButton;

    /**
     * Session singleton, read for the role, user id, nickname, age and current avatar URL.
     */
    private UserSession accountManager = UserSession.getInstance();

    /**
     * Both are built on mUiHandler in onCreate; processResult handles the Messages for their two
     * requests.
     */
    private ServiceApi profileUpdater;
    private ActivityApi avatarUploader;

    /**
     * Working copies of the profile; each editor result replaces one of them, and both save paths
     * send them as they are at that moment.
     */
    private String nickname;
    private String sign;
    private String address;
    private int age;
    /**
     * 1 means male and 2 female, matching the radio group listener; initViews replaces this start
     * value with the stored one.
     */
    private int gender = 1;
    /**
     * Replaced in initViews by the stored value, which defaults to 0; 0 is shown as an empty
     * label.
     */
    private int workAge = -1;
    private boolean editingResume;
    /**
     * URL sent with the profile update and stored on success: either the session's current URL or
     * the one returned by uploadCover.
     */
    private String avatarUrl;
    /**
     * Local path of the cropped picture from the picker; while it is empty, saving skips the
     * upload step.
     */
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_edit_info);
        setWindowBackgroundDefaultGray();

        profileUpdater = new ServiceApi(mUiHandler);
        avatarUploader = new ActivityApi(mUiHandler);

        editingResume = accountManager.isServiceTeacherRole(accountManager.getRole());
        // With editingResume false, the title reads 个人信息 and the photo and resume preview rows
        // stay hidden.
        editingResume = false;

        initViews();
    }

    private void initViews() {
        returnButton = (ImageView) get(R.id.txt_return);
        returnButton.setOnClickListener(this);
        titleText = ((TextView) get(R.id.text_title_content));
        titleText.setText(editingResume ? "编辑简历" : "个人信息");
        saveButton = (TextView) get(R.id.title_ope);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getResources().getString(R.string.bnt_save));
        saveButton.setOnClickListener(this);

        avatarLayout = (LinearLayout) get(R.id.avatar_layout);
        nicknameLayout = (LinearLayout) get(R.id.nickname_layout);
        ageLayout = get(R.id.age_layout);

        sexGroup = (RadioGroup) get(R.id.sex_check_group);
        maleButton = (RadioButton) get(R.id.sex_check_male);
        femaleButton = (RadioButton) get(R.id.sex_check_female);

        sexLayout = (LinearLayout) get(R.id.sex_layout);

        addressLayout = (LinearLayout) get(R.id.address_layout);
        signLayout = (LinearLayout) get(R.id.sign_layout);
        workYearsLayout = (LinearLayout) get(R.id.workyears_layout);

        photoLayout = get(R.id.photo_layout);
        // The photo and preview rows are shown only in resume mode.
        photoLayout.setVisibility(editingResume ? View.VISIBLE : View.GONE);
        previewResume = (TextView) get(R.id.preview_resume);
        previewResume.setVisibility(editingResume ? View.VISIBLE : View.GONE);

        avatarView = (AvatarView) get(R.id.edit_avatar);
        // Not clickable itself, so a tap reaches avatarLayout's listener, which opens the picker.
        avatarView.setClickable(false);

        nicknameText = (TextView) get(R.id.nickname_text);
        ageText = (TextView) get(R.id.age_text);
        signText = (TextView) get(R.id.sign_text);
        addressText = (TextView) get(R.id.address_text);
        workYearsText = (TextView) get(R.id.workyears_text);

        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        workYearsLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        previewResume.setOnClickListener(this);

        // Checked ids other than the two buttons leave gender unchanged.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == maleButton.getId()) {
                    gender = 1;
                } else if (checkedId == femaleButton.getId()) {
                    gender = 2;
                }
            }
        });

        GlideUtils.loadImage(this, accountManager.getAvatarUrl(), avatarView.getAvatarView());

        typeList = new ArrayList<TypeBean>();

        nickname = accountManager.getNickname();
        age = accountManager.getAge();
        // Int turned into text, so a stored age of 0 shows as "0".
        ageText.setText("" + age);
        nicknameText.setText(nickname);

        // A stored gender other than 1 or 2 still checks male, and that check fires the listener,
        // which resets gender to 1; for example, a stored 3 becomes 1.
        gender = AppState.prefs.getInt("login.account.gender", 1);
        if (gender == 1) {
            sexGroup.check(maleButton.getId());
        } else if (gender == 2) {
            sexGroup.check(femaleButton.getId());
        } else {
            sexGroup.check(maleButton.getId());
        }

        sign = AppState.prefs.getString("login.account.sign", "");
        // An empty sign shows the unset string, but the field itself stays "".
        signText.setText(TextUtils.isEmpty(sign) ? getString(R.string.unset) : sign);

        address = AppState.prefs.getString("login.account.area", "");
        addressText.setText(address);

        // 0 means no stored work age and shows a blank label; 3 shows "3年".
        workAge = AppState.prefs.getInt("login.account.workage", 0);
        workYearsText.setText(workAge == 0 ? "" : workAge + "年");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_return:
                // Hides the keyboard before the screen closes.
                InputMethodManager manager1 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager1.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
                finish();
                break;
            case R.id.title_ope:
                showWaitProgressDialog();

                // When an avatar was picked, only the upload is sent here, and processResult
                // chains the profile update after it; the progress dialog stays up until
                // UPDATE_PROFILE arrives or the upload fails.
                if (!TextUtils.isEmpty(avatarPath)) {
                    avatarUploader.uploadCover(0, avatarPath, REQUEST_EDIT_AVATAR);
                } else {
                    // Kept in avatarUrl too, which the success branch stores back.
                    avatarUrl = UserSession.getInstance().getAvatarUrl();
                    profileUpdater.updatePersonProfile(nickname, age, gender, sign, address, workAge,
                            avatarUrl);
                }

                // Runs right after the request is sent, before any response arrives.
                InputMethodManager manager2 = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager2.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
                break;
            case R.id.nickname_layout:
                Intent intent1 = new Intent(this, EditNickNameActivity.class);
                intent1.putExtra("intent_nickname", nickname);
                startActivityForResult(intent1, REQUEST_EDIT_NICK);
                break;
            case R.id.address_layout:
                Intent intent3 = new Intent(this, EditAddressActivity.class);
                intent3.putExtra("intent_address", address);
                startActivityForResult(intent3, REQUEST_EDIT_ADDRESS);
                break;
            case R.id.sign_layout:
                Intent editSign = new Intent(this, EditSignActivity.class);
                editSign.putExtra("intent_sign", sign);
                startActivityForResult(editSign, REQUEST_EDIT_SIGN);
                break;
            case R.id.workyears_layout:
                Intent editWorkage = new Intent(this, EditWorkAgeActivity.class);
                String workage = workYearsText.getText().toString().trim();
                // A non-empty label sends the number without its suffix (label "3年" sends "3"); an
                // empty label sends "", so the editor opens blank.
                editWorkage.putExtra("intent_workage", !TextUtils.isEmpty(workage) ? "" + workAge : workage);
                startActivityForResult(editWorkage, REQUEST_EDIT_WORKAGE);
                break;
            case R.id.photo_layout:
                Intent intent2 = new Intent(this, ServicePhotoActivity.class);
                // Opens the photo screen in edit mode; no result is expected back.
                intent2.putExtra("intent_key_type", "intent_type_edit");
                startActivity(intent2);
                break;
            case R.id.age_layout:
                Intent editAge = new Intent(this, EditAgeActivity.class);
                // Age is passed as an int extra, and the result is read back with getIntExtra
                // under the same key.
                editAge.putExtra("intent_age", age);
                startActivityForResult(editAge, REQUEST_EDIT_AGE);
                break;
            case R.id.preview_resume:
                Intent resume = new Intent(this, ServiceResumeActivity.class);
                resume.putExtra("intent_key_type", "intent_type_oneself");
                startActivity(resume);
                break;
            case R.id.avatar_layout:
                // Single image, camera allowed, cropped to the ImageConfig.avatarSize aspect
                // ratio; the pick comes back through onActivityResult under REQUEST_EDIT_AVATAR.
                PictureSelector.create(this)
                               .openGallery(PictureMimeType.ofImage())
                               .maxSelectNum(1)
                               .imageSpanCount(3)
                               .selectionMode(1)
                               .previewImage(true)
                               .isCamera(true)
                               .enableCrop(true)
                               .circleDimmedLayer(false)
                               .rotateEnabled(false)
                               .withAspectRatio(ImageConfig.avatarSize[0], ImageConfig.avatarSize[1])
                               .forResult(REQUEST_EDIT_AVATAR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a result without data leaves every field and label unchanged.
        if (RESULT_OK != resultCode || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_EDIT_NICK:
                nickname = data.getStringExtra("intent_nickname");
                nicknameText.setText(nickname);
                break;
            case REQUEST_EDIT_AGE:
                // A reply without the extra sets the age to 0.
                age = data.getIntExtra("intent_age", 0);
                ageText.setText("" + age);
                break;
            case REQUEST_EDIT_SIGN:
                sign = data.getStringExtra("intent_sign");
                signText.setText(TextUtils.isEmpty(sign) ? getString(R.string.unset) : sign);
                break;
            case REQUEST_EDIT_WORKAGE:
                // Non-empty text is parsed, so "5" sets workAge to 5 and shows "5年"; an empty
                // reply keeps the previous workAge and only redraws its label.
                String s = data.getStringExtra("intent_workage");
                if (!TextUtils.isEmpty(s)) {
                    workAge = Integer.parseInt(s);
                    workYearsText.setText(workAge + "年");
                } else {
                    workYearsText.setText(workAge == 0 ? "" : workAge + "年");
                }
                break;
            case REQUEST_EDIT_ADDRESS:
                address = data.getStringExtra("intent_address");
                addressText.setText(address);
                break;
            case REQUEST_EDIT_AVATAR:
                // Only the first selection is used; getCutPath is the crop output, since the
                // picker was opened with cropping enabled.
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);

                if (list != null && list.size() > 0) {
                    avatarPath = list.get(0).getCutPath();
                    GlideUtils.loadImage(this, avatarPath, avatarView.getAvatarView());
                }
            default:
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        // Both handled codes carry an ApiResult in obj.
        ApiResult result = (ApiResult) msg.obj;
        if (msg.what == RequestCodeE.UPLOAD_COVER) {
            // A failed upload ends the save here: the profile update is never sent, and the dialog
            // is hidden with the server message.
            if (!result.isSuccess()) {
                showToast(result.message);
                hideProgressDialog();
                return;
            }

            // The first data item is the uploaded image URL; the progress dialog stays up while
            // the profile update runs.
            avatarUrl = (String) result.getFirstData();
            profileUpdater.updatePersonProfile(nickname, age, gender, sign, address, workAge, avatarUrl);
        }

        if (msg.what == RequestCodeH.UPDATE_PROFILE) {
            // The dialog is hidden and the message is shown whether the update succeeded or
            // failed; the fields are stored only on success.
            hideProgressDialog();
            showToast(result.message);

            if (result.isSuccess()) {
                AppState.prefs.put("login.nickname", nickname);
                AppState.prefs.put("login.user.age", age);
                // The sign, workage, gender and area keys are the same ones initViews reads, so
                // reopening the screen shows the saved values.
                AppState.prefs.put("login.account.sign", sign);
                AppState.prefs.put("login.account.workage", workAge);
                AppState.prefs.put("login.account.gender", gender);
                AppState.prefs.put("login.account.area", address);
                AppState.prefs.put("login.avatar.url", avatarUrl);

                // Refetches the user from the server with a null second argument, so this screen
                // does not wait for it before closing.
                UserInfoRepository.fetchUserInfo(accountManager.getUserId(), null);

                finishAndHideInputMethod();
            }
        }
    }

}
