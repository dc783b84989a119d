/*
 * Binds a phone number to the account: the user asks for an SMS code, then submits number, code
 * and the current location. AuthApi calls reply through mUiHandler, and processResult handles the
 * verify reply, the login reply and a self-posted countdown message. Location comes from the base
 * class's location updates and is kept as province plus city text. The countdown re-posts itself
 * once a second, keeping the code button disabled until it runs out.
 */
package com.android.airayi.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.airayi.R;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.LocationBaseActivity;
import com.android.airayi.ui.view.ClearEditText;
import com.android.airayi.util.NetworkUtils;
import com.android.airayi.util.ToastUtils;

/**
 * 绑定手机
 * 
 */
public class BindMobileActivity extends LocationBaseActivity {
	private static final String TAG = "BindMobileActivity";
	private ImageView returnButton;
	private TextView titleText;
	private ClearEditText nameEditText;
	private ClearEditText codeEditText;
	private TextView getCodeButton;
	private TextView bindButton;
	private String mobileName;
	private String verifyCode;
	private AuthApi mobileService;
	/**
	 * Province and city joined, set by onLocationChanged; stays null if no location has arrived
	 * before submitting.
	 */
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		mobileService = new AuthApi(mUiHandler);
		returnButton = (ImageView) get(R.id.txt_return);
		returnButton.setOnClickListener(mExitListener);
		titleText = (TextView) get(R.id.text_title_content);
		titleText.setText("绑定手机");
		nameEditText = (ClearEditText) get(R.id.bind_name_edittext);
		codeEditText = (ClearEditText) get(R.id.bind_code_edittext);
		getCodeButton = (TextView) get(R.id.bind_getcode);
		bindButton = (TextView) get(R.id.bind);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVerifyCode();
				codeEditText.requestFocus();
			}
		});
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBinding();
			}
		});
		startLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 请求验证码
	 */
	private void requestVerifyCode() {
		mobileName = nameEditText.getText().toString().trim();
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showCenterToast(this, getResources().getString(R.string.network_off));
			return;
		}
		if (TextUtils.isEmpty(mobileName)) {
			ToastUtils.showCenterToast(this, getResources().getString(R.string.login_name_not_empty));
			// Both empty checks stop before any request, so no progress dialog is left showing.
			nameEditText.setFocusable(true);
			return;
		}
		showWaitProgressDialog();
		// The code button is not disabled here. The countdown disables it until it ends.
		mobileService.requestVerify(mobileName, 2);
	
	}

	/**
	 * 提交绑定的手机号码
	 */
	private void submitBinding() {
		mobileName = nameEditText.getText().toString().trim();
		verifyCode = codeEditText.getText().toString().trim();
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showCenterToast(this, getResources().getString(R.string.network_off));
			return;
		}
		if (TextUtils.isEmpty(mobileName)) {
			ToastUtils.showCenterToast(this, getResources().getString(R.string.login_name_not_empty));
			nameEditText.setFocusable(true);
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtils.showCenterToast(this, getResources().getString(R.string.login_code_not_empty));
			codeEditText.setFocusable(true);
			return;
		}
		showWaitProgressDialog();
		// Binding is done through tokenLogin, so its reply arrives as RequestCodeA.LOGIN.
		mobileService.tokenLogin(mobileName, verifyCode, location);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			String province = aLocation.getProvince();
			String city = aLocation.getCity();
			// A missing part becomes empty text so "null" never appears; with only a province,
			// location is just the province name.
			String pcString = (TextUtils.isEmpty(province)) ? "" : province;
			String ccString = (TextUtils.isEmpty(city)) ? "" : city;
			location = pcString + ccString;
		}
	}

	@Override
	public void processResult(Message msg) {
		int what = msg.what;
		if (what == RequestCodeA.LOGIN) {
			ApiResult result = (ApiResult) msg.obj;
			hideProgressDialog();
			if (result.isSuccess()) {
				// On success tags are loaded with a fresh AuthApi and the screen closes; on
				// failure it stays open with the server message.
				AuthApi service = new AuthApi(mUiHandler);
				service.loadTags(1);
				finish();
			} else {
				showToast(result.message);
			}
			// The keyboard is hidden after both outcomes.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
		} else if (what == RequestCodeA.VERIFY_CODE) {
			hideProgressDialog();
			ApiResult result = (ApiResult) msg.obj;
			if (result.isSuccess()) {
				// Starts the countdown: the button shows 120s and is disabled, and message 1 with
				// arg1 120 is posted one second later.
				getCodeButton.setText("120s");
				getCodeButton.setEnabled(false);
				Message msgs = mUiHandler.obtainMessage();
				msgs.arg1 = 120;
				msgs.what = 1;
				mUiHandler.sendMessageDelayed(msgs, 1000);
			} else {
				showToast(result.message);
			}
		} else if (what == 1) {
			// Each tick shows arg1 minus one and reposts: arg1 120 shows 119s, and arg1 2 shows 1s
			// and posts 1. When arg1 is 1, the button is reset and enabled, about 120 seconds
			// after the code arrived.
			if (msg.arg1 > 1) {
				getCodeButton.setText((msg.arg1 - 1) + "s");
				Message msgs = mUiHandler.obtainMessage();
				msgs.arg1 = msg.arg1 - 1;
				msgs.what = 1;
				mUiHandler.sendMessageDelayed(msgs, 1000);
			} else {
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
			}
		}
	}

	/**
	 * Left empty, so a denied location only leaves location unset and binding still works.
	 */
	@Override
	protected void onLocationDenied() {
	}
}
