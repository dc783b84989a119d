/*
 * Lets the user edit nickname, gender, address, work years and signature, then save them all in
 * one profile update. initViews fills the fields from the session and App.preferences. Nickname,
 * signature, work years and address each open a child editor with startActivityForResult using
 * request codes 0 to 3, and onActivityResult tells the replies apart by that code; gender is
 * chosen in an in-place picker. Nothing is stored until Save: it sends every field through
 * ServiceApi, and processResult on a successful UPDATE_PROFILE writes the values to preferences,
 * refreshes the user info and closes the screen.
 */
package com.android.airayi.ui.mine.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.TypeBean;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.UserInfoRepository;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.Utils;

import java.util.ArrayList;

public class EditInfoActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView  titleText, saveButton;
    private ImageView backButton;
    private LinearLayout nicknameLayout, sexLayout, addressLayout, workYearsLayout,signLayout;
    private TextView  nicknameText, sexText, addressText, workYearsText,signText;

    private ServiceApi requestManager;
    /**
     * Supplies the nickname shown at start and the age, avatar and user id sent or used when
     * saving.
     */
    private UserSession userManager = UserSession.getInstance();
    private ArrayList<TypeBean> genderOptions;
    /**
     * Coded as 1 for 男 and 2 for 女; initViews replaces the -1 with the stored value, and anything
     * else shows as blank.
     */
    private int gender = -1;
    private String nickname,sign;
    /**
     * Zero is displayed as an empty field rather than "0年".
     */
    private int workAge = -1;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_edit_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_window_background)));

        requestManager = new ServiceApi(mUiHandler);


        initViews();
    }

    private void initViews() {

        backButton = (ImageView) get(R.id.txt_return);
        backButton.setOnClickListener(this);

        titleText = (TextView) get(R.id.text_title_content);
        titleText.setText("个人信息");

        saveButton = (TextView) get(R.id.title_ope);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getResources().getString(R.string.bnt_save));
        saveButton.setOnClickListener(this);

        nicknameLayout = (LinearLayout) get(R.id.nickname_layout);
        sexLayout = (LinearLayout) get(R.id.sex_layout);
        addressLayout = (LinearLayout) get(R.id.address_layout);
        signLayout = (LinearLayout) get(R.id.sign_layout);
        workYearsLayout = (LinearLayout) get(R.id.workyears_layout);

        nicknameText = (TextView) get(R.id.nickname_text);
        sexText = (TextView) get(R.id.sex_text);
        signText = (TextView) get(R.id.sign_text);
        addressText = (TextView) get(R.id.address_text);
        workYearsText = (TextView) get(R.id.workyears_text);

        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        workYearsLayout.setOnClickListener(this);

        genderOptions = new ArrayList<TypeBean>();

        nickname = userManager.getNickname();
        nicknameText.setText(nickname);

        // With no stored gender the default 0 leaves the text blank.
        gender = App.preferences.getInt("login.account.gender", 0);
        if(gender == 1) {
            sexText.setText("男");
        } else if (gender == 2) {
            sexText.setText("女");
        } else {
            sexText.setText("");
        }

        sign = App.preferences.getString("login.account.sign", "");
        signText.setText(sign);

        address = App.preferences.getString("login.account.area", "");
        addressText.setText(address);

        workAge = App.preferences.getInt("login.account.workage", 0);
        // For example a stored 3 shows as "3年".
        workYearsText.setText(workAge == 0 ? "" : workAge + "年");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_return:
                final InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
                finish();
                break;
            case R.id.nickname_layout:
                Intent intent = new Intent(this, EditNickNameActivity.class);
                intent.putExtra("intent_nickname", nickname);
                startActivityForResult(intent, 0);
                break;
            case R.id.sex_layout:
                // The list is cleared first so repeated taps do not grow it past the two options.
                genderOptions.clear();
                genderOptions.add(new TypeBean(0, "男"));
                genderOptions.add(new TypeBean(1, "女"));
                // Picker index and stored code differ by one: gender 1 selects index 0 and gender
                // 2 selects index 1, while an unset gender of 0 preselects index 0.
                int selectedType = 0;
                if(gender > 0) {
                    selectedType = (gender == 1) ? 0 : 1;
                }
                ArrayList<String> genderNames = new ArrayList<String>();
                for (TypeBean option : genderOptions) {
                    genderNames.add(option.getName());
                }
                Utils.showOptionPicker(this,genderNames,selectedType,false,"",new Utils.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View view, int result) {
                        // Only local state changes here; the choice is sent when Save is pressed.
                        sexText.setText(genderOptions.get(result).getName());
                        if(result == 0) {
                            gender = 1;
                        } else if(result == 1) {
                            gender = 2;
                        }
                    }
                });
                break;
            case R.id.address_layout:
                Intent intent1 = new Intent(this, EditAddressActivity.class);
                intent1.putExtra("intent_address", address);
                startActivityForResult(intent1, 3);
                break;
            case R.id.workyears_layout:
                Intent intent2 = new Intent(this, EditWorkAgeActivity.class);
                String s = workYearsText.getText().toString().trim();
                // Sends the number alone, not the label: "3年" on screen passes "3", while an empty
                // field passes "".
                s = TextUtils.isEmpty(s) ? "" : (workAge + "");
                intent2.putExtra("intent_workage", s);
                startActivityForResult(intent2,2);
                break;
            case R.id.sign_layout:
                Intent intent3 = new Intent(this, EditSignActivity.class);
                intent3.putExtra("intent_sign", sign);
                startActivityForResult(intent3, 1);
                break;
            case R.id.title_ope:
                // The wait dialog is closed in processResult when the reply arrives.
                showWaitProgressDialog();
                // Every field is sent, including ones that were not edited; age and avatar are
                // resent from the session.
                requestManager.updatePersonProfile(nickname,userManager.getAge(),gender,sign,address,workAge,userManager.getAvatarUrl());

                final InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(addressText.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or one returning no data, leaves every field unchanged.
        if(Activity.RESULT_OK == resultCode && data != null) {
            String s;
            switch (requestCode) {
                case 0:
                    nickname = data.getStringExtra("intent_nickname");
                    nicknameText.setText(nickname);
                    break;
                case 1:
                    sign = data.getStringExtra("intent_sign");
                    signText.setText(sign);
                    break;
                case 2:
                    s = data.getStringExtra("intent_workage");
                    // An empty reply keeps the previous workAge and only redraws it, so an empty
                    // answer cannot clear a saved value.
                    if(!TextUtils.isEmpty(s)) {
                        workAge = Integer.parseInt(s);
                        workYearsText.setText(workAge + "年");
                    } else {
                        workYearsText.setText(workAge == 0 ? "" : workAge + "年");
                    }

                    break;
                case 3:
                    address = data.getStringExtra("intent_address");
                    addressText.setText(address);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void processResult(Message msg) {
        // Hidden before checking msg.what, so any reply closes the wait dialog.
        hideProgressDialog();
        if (msg.what == RequestCodeH.UPDATE_PROFILE) {
            ApiResult result = (ApiResult) msg.obj;
            // The server's message is shown either way; on failure the screen stays open and the
            // unsaved edits remain.
            showToast(result.message);
            if(result.isSuccess()) {
                // Preferences change only after the server accepts the update, so a failed save
                // leaves the stored values as they were.
                App.preferences.putString("login.nickname", nickname);
                App.preferences.putString("login.account.sign", sign);
                App.preferences.putInt("login.account.workage", workAge);
                App.preferences.putInt("login.account.gender", gender);
                App.preferences.putString("login.account.area", address);

                UserInfoRepository.fetchUserInfo(userManager.getUserId(), null);
                finishAndHideInputMethod();
            }
        }
    }
}
