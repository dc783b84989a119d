/*
 * Runs a phone-number login screen. The user asks for a verification code, enters it, agrees to
 * the user protocol and submits, and a location fix started in onCreate supplies a
 * province-and-city string that is sent with the login. Both requests go through an AuthApi bound
 * to mUiHandler, and their replies come back to processResult, which also drives the 120-second
 * resend countdown through messages it posts to itself. The WX authorization button and the close
 * button both leave the screen, and the protocol link opens UserProtocolActivity.
 */
package com.android.airayi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.wxapi.WXEntryActivity;
import com.amap.api.location.AMapLocation;
import com.android.airayi.R;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.ui.base.LocationBaseActivity;
import com.android.airayi.ui.view.ClearEditText;
import com.android.airayi.util.NetworkUtils;
import com.android.airayi.util.ToastUtils;

public class LoginActivity extends LocationBaseActivity {
    private static final String TAG = "LoginActivity";

    private AuthApi loginPresenter;

    private ImageView closeButton;
    private ClearEditText nameEdit, codeEdit;
    private TextView getCodeButton, loginButton, protocolText;
    private CheckBox agreeCheckBox;
    private String loginName, loginCode, location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The presenter posts its replies to mUiHandler, which is how LOGIN and VERIFY_CODE
        // results reach processResult.
        loginPresenter = new AuthApi(mUiHandler);

        closeButton = (ImageView) get(R.id.close);
        nameEdit = (ClearEditText) get(R.id.login_name_edittext);
        codeEdit = (ClearEditText) get(R.id.login_code_edittext);
        getCodeButton = (TextView) get(R.id.login_getcode);
        loginButton = (TextView) get(R.id.login);
        agreeCheckBox = (CheckBox) get(R.id.checkBox);
        protocolText = (TextView) get(R.id.user_protocol);

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
                codeEdit.requestFocus();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
                // The keyboard is hidden even when submitLogin returns early on a failed check.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputMethod();
                finish();
            }
        });

        findViewById(R.id.weixinlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WXEntryActivity.requestAuth(LoginActivity.this, App.wxApi, 1);
                // The screen closes right after the authorization request is sent, so its outcome
                // is not handled here.
                finish();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserProtocolActivity.class));
            }
        });

        // Until the first non-null fix arrives, location stays null, and that null is what a login
        // sends.
        startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order: network, then name. Only when both pass is the wait dialog shown, and
     * the VERIFY_CODE branch of processResult hides it again.
     */
    private void requestVerificationCode() {
        loginName = nameEdit.getText().toString().trim();

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.network_off));
            return;
        }

        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.login_name_not_empty));
            nameEdit.setFocusable(true);
            return;
        }

        showWaitProgressDialog();

        loginPresenter.requestVerify(loginName, 1);
    }


    /**
     * Validation stops at the first failure with a toast, in the order network, name, code,
     * protocol checkbox, so an unchecked box is reported only once both fields are filled.
     */
    private void submitLogin() {
        loginName = nameEdit.getText().toString().trim();
        loginCode = codeEdit.getText().toString().trim();

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.network_off));
            return;
        }
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.login_name_not_empty));
            nameEdit.setFocusable(true);
            return;
        }
        if (TextUtils.isEmpty(loginCode)) {
            ToastUtils.showCenterToast(LoginActivity.this, getResources().getString(R.string.login_code_not_empty));
            codeEdit.setFocusable(true);
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showCenterToast(LoginActivity.this, "请选择用户协议");
            return;
        }

        showWaitProgressDialog();

        loginPresenter.phoneLogin(loginName, loginCode, location);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();

            // Missing parts become empty strings. A fix with province A and city B gives AB, and a
            // fix with neither gives an empty string rather than null.
            location = (TextUtils.isEmpty(province) ? "" : province)
                    + (TextUtils.isEmpty(city) ? "" : city);
        }
    }

    @Override
    public void processResult(Message msg) {

        // Either result ends the wait dialog. On success, tags are loaded with a fresh AuthApi on
        // the same handler and the screen finishes; otherwise the server message is shown.
        if (msg.what == RequestCodeA.LOGIN) { // 登陆
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            if (result.isSuccess()) {

                AuthApi authApi = new AuthApi(mUiHandler);
                authApi.loadTags(1);

                finish();
            } else {
                showToast(result.message);
            }

        } else if (msg.what == RequestCodeA.VERIFY_CODE) { // 验证码
            hideProgressDialog();
            ApiResult result = (ApiResult) msg.obj;
            // The button is disabled, and a message with what 1 and arg1 120 is posted one second
            // later to start the countdown.
            if (result.isSuccess()) {
                getCodeButton.setText("120s");
                getCodeButton.setClickable(false);
                Message message = mUiHandler.obtainMessage();
                message.arg1 = 120;
                message.what = 1;
                mUiHandler.sendMessageDelayed(message, 1000);

            } else {
                showToast(result.message);
            }
        } else if (msg.what == 1) { // 倒计时
            // Each tick shows arg1 minus one and reposts with that value, so 120 shows 119s and
            // the tick with arg1 2 shows 1s. The next tick, with arg1 1, restores the label and
            // re-enables the button about 120 seconds after the code was sent.
            if (msg.arg1 > 1) {

                getCodeButton.setText(msg.arg1 - 1 + "s");
                Message message = mUiHandler.obtainMessage();
                message.arg1 = msg.arg1 - 1;
                message.what = 1;
                mUiHandler.sendMessageDelayed(message, 1000);
            } else {
                getCodeButton.setText("获取验证码");
                getCodeButton.setClickable(true);
            }
        }
    }

    @Override
    protected void onLocationDenied() {

    }

}
