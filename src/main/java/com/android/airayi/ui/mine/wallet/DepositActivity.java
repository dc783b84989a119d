/*
 * Lets the user choose where to withdraw to, bank card or WeChat, and opens DepositCostActivity
 * with the matching type extra. The WeChat choice depends on the stored flag is.bind.wx; when that
 * flag is false, a dialog offers WeChat authorization instead of opening the next screen. Every
 * time the screen resumes, it asks ServiceApi for the usable balance, and replies come back
 * through mUiHandler to processResult.
 */
package com.android.airayi.ui.mine.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenex.wxapi.WXEntryActivity;
import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.AuthApi;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;

/**
 *
 * 提现到微信或银行卡界面
 * 
 */
public class DepositActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout wxLayout;
	private LinearLayout cardLayout;
	private AuthApi wxBindRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_wallet_deposit);
		setWindowBackgroundColor(getResources().getColor(
				R.color.gray_window_background));
		wxBindRequest = new AuthApi(mUiHandler);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleView = (TextView) findViewById(R.id.text_title_content);
		titleView.setText("提现");
		cardLayout = (LinearLayout) get(R.id.deposit_card_layout);
		wxLayout = (LinearLayout) get(R.id.deposit_wx_layout);
		cardLayout.setOnClickListener(this);
		wxLayout.setOnClickListener(this);
	}

	@Override
	public void processResult(Message msg) {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(DepositActivity.this,
				DepositCostActivity.class);
		switch (v.getId()) {
		case R.id.deposit_card_layout:
			intent.putExtra(DepositCostActivity.INTENT_KEY_TYPE,
					DepositCostActivity.INTENT_KEY_TYPE_CARD);
			startActivity(intent);
			break;

		case R.id.deposit_wx_layout:
			// The flag defaults to false, so a user with no stored value is sent to the binding
			// dialog rather than to the WeChat form.
			boolean isBand = AppState.prefs.getBoolean("is.bind.wx", false);
			if (isBand) {
				intent.putExtra(DepositCostActivity.INTENT_KEY_TYPE,
						DepositCostActivity.INTENT_KEY_TYPE_WX);
				startActivity(intent);
			} else {
				showBindWxDialog();
			}
			break;
		}
	}

	/**
	 * 绑定提示（如未绑定微信）
	 */
	private void showBindWxDialog() {
		View bindWxView = LayoutInflater.from(AppState.appContext).inflate(
				R.layout.deposit_bindwx_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(
				DepositActivity.this).setView(bindWxView).create();
		TextView cancelView = (TextView) bindWxView.findViewById(R.id.cancel);
		TextView confirmView = (TextView) bindWxView.findViewById(R.id.confirm);
		// Cancel only closes the dialog, and nothing else is requested.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Authorization is requested with argument 2, while DepositCostActivity uses 3 for its own
		// request. The dialog is dismissed right after the request is started.
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 微信授权
				WXEntryActivity.requestAuth(DepositActivity.this, App.wxApi, 2);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pull data
		ServiceApi api = new ServiceApi(mUiHandler);
		// This runs on every resume, not only on create, so the balance is requested again
		// whenever the user comes back to this screen.
		api.loadUsableBalance();
	}
}
