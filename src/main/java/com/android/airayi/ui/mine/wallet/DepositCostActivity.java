/*
 * Builds the withdrawal-amount form for either a bank card or a WeChat account, chosen by the
 * INTENT_KEY_TYPE extra, and submits the amount through ServiceApi. The balance and fee rate come
 * from stored preferences. Every edit of the amount runs refreshFeeHint, which sets canSubmit and
 * the hint text, and updateSubmitState combines canSubmit with the card fields to enable the
 * submit button. Server replies for bank details, WeChat nickname and both withdrawal kinds all
 * arrive in processResult through mUiHandler. For WeChat, onCreate starts authorization and
 * onResume later sends the stored callback code to fetch the nickname and avatar.
 */
package com.android.airayi.ui.mine.wallet;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltenex.wxapi.WXEntryActivity;
import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.AuthApi;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.GetCardInfoBean;
import com.android.airayi.bean.json.GetWxInfoBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.App;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.view.AYCircleImageView;
import com.android.airayi.util.DecimalTextWatcher;

import java.text.DecimalFormat;

/**
 *
 * 提现金额输入界面
 * 
 */
public class DepositCostActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_KEY_TYPE = "intent_key_type";
	public static final String INTENT_KEY_TYPE_WX = "intent_key_type_wx";
	public static final String INTENT_KEY_TYPE_CARD = "intent_key_type_card";

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout contentLayout;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private float balance;
	private float feeRate;
	/**
	 * onCreate replaces this default with the intent extra. The caller must pass INTENT_KEY_TYPE,
	 * because every branch below calls equals on this value.
	 */
	private String payType = INTENT_KEY_TYPE_CARD;
	private ServiceApi walletRequest;
	private EditText cardNameEdit;
	private EditText cardNumberEdit;
	private EditText amountEdit;
	private AYCircleImageView avatarView;
	private TextView nicknameView;
	private TextView descView;
	private TextView allButton;
	private Button submitButton;
	/**
	 * Only refreshFeeHint sets this. It becomes true when the parsed amount is non-zero and the
	 * amount plus its fee fits in the balance.
	 */
	private boolean canSubmit = false;
	private String cardName;
	private String cardNumber;
	private AuthApi wxBindRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_wallet_deposit_cost);
		// The balance is read once here and stays fixed for the life of this screen; no
		// processResult branch writes it, including after loadForwardBrokerages.
		balance = AppState.prefs.getFloat("deposit.free.cost", 0f);
		// This must be set before initViews and bindListeners, which both branch on it. For a type
		// other than the two constants, no form is added and neither loader runs.
		payType = getIntent().getStringExtra(INTENT_KEY_TYPE);
		feeRate = AppState.prefs.getFloat("deposit.rate", 0f);
		walletRequest = new ServiceApi(mUiHandler);
		wxBindRequest = new AuthApi(mUiHandler);
		walletRequest.loadForwardBrokerages();
		// initViews must run before bindListeners, because it creates the card EditTexts that the
		// card watchers are attached to.
		initViews();
		bindListeners();
		if (payType.equals(INTENT_KEY_TYPE_CARD)) {
			// 若为银行卡请求，拉取银行卡数据
			walletRequest.loadBankAccount();
		} else if (payType.equals(INTENT_KEY_TYPE_WX)) {
			// 若为微信请求拉取微信数据
			WXEntryActivity.requestAuth(this, App.wxApi, 3);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleView = (TextView) findViewById(R.id.text_title_content);
		contentLayout = (LinearLayout) get(R.id.top_layout);
		amountEdit = (EditText) get(R.id.deposit_text);
		descView = (TextView) get(R.id.deposit_desc);
		allButton = (TextView) get(R.id.deposit_all);
		submitButton = (Button) get(R.id.submit_deposit);
		if (payType.equals(INTENT_KEY_TYPE_CARD)) {
			titleView.setText("提现到银行卡");
			addCardView();
		} else if (payType.equals(INTENT_KEY_TYPE_WX)) {
			titleView.setText("提现到微信账户");
			addWxView();
		}
		descView.setText("当前余额" + balance + "元");
	}

	/**
	 * 添加银行卡输入界面
	 */
	private void addCardView() {
		View cardView = LayoutInflater.from(AppState.appContext).inflate(
				R.layout.mine_wallet_deposit_card, null);
		contentLayout.addView(cardView);
		cardNameEdit = (EditText) get(R.id.card_name);
		cardNumberEdit = (EditText) get(R.id.card_number);
	}

	/**
	 * 添加微信输入界面
	 */
	private void addWxView() {
		View wxView = LayoutInflater.from(AppState.appContext).inflate(
				R.layout.mine_wallet_deposit_wx, null);
		contentLayout.addView(wxView);
		avatarView = (AYCircleImageView) get(R.id.wx_avatar);
		nicknameView = (TextView) get(R.id.wx_nickname);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		allButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		if (payType.equals(INTENT_KEY_TYPE_CARD)) {
			cardNameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The value is trimmed, so a name made only of spaces counts as empty in
					// updateSubmitState.
					cardName = s.toString().trim();
					updateSubmitState();
				}
			});

			cardNumberEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					cardNumber = s.toString().trim();
					updateSubmitState();
				}
			});
		}
		// The parent watcher's afterTextChanged runs first, then refreshFeeHint reads the
		// resulting text. A setText on amountEdit from code, as in the deposit_all click, passes
		// through here too.
		amountEdit.addTextChangedListener(new DecimalTextWatcher(-1, 2) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				refreshFeeHint(s);
			}
		});
	}

	/**
	 * 刷新费率显示
	 */
	private void refreshFeeHint(Editable s) {
		// The text must parse as a float. feeRate is a percentage: amount 100 at 0.6% gives a fee
		// of 0.60, and with a balance of 100 the total of 100.60 is refused.
		// The rate loadForwardBrokerages caches arrives after onCreate, so it is read here.
		feeRate = AppState.prefs.getFloat("deposit.rate", 0f);
		// An empty field, or one that parses to zero, blocks submission and brings back the
		// balance hint and the all button.
		if (TextUtils.isEmpty(s) || Float.parseFloat(s.toString()) == 0) {
			// 输入为空或为零时，显示可用余额
			canSubmit = false;
			descView.setText("可用余额" + balance + "元");
			descView.setTextColor(getResources().getColor(
					R.color.deposit_desc_textcolor_grey));
			allButton.setVisibility(View.VISIBLE);
		} else {
			allButton.setVisibility(View.GONE);
			float amount = Float.parseFloat(s.toString());
			// The fee is rounded to two decimals by formatting with 0.00 and parsing back. For
			// example, amount 50 at rate 0.6 gives 0.3, formatted as 0.30 and parsed as 0.3.
			float fee = Float.parseFloat(decimalFormat.format(amount * feeRate
					/ 100F));
			// This is the balance less the rate applied to the whole balance. For example, balance
			// 100 at rate 0.6 gives 99.40, which is shown in the second hint.
			float realDepoist = Float.parseFloat(decimalFormat.format(balance
					- balance * feeRate / 100F));
			// The branches are checked in order: first the amount alone against the balance, then
			// the amount with its fee added. The last branch is the only one that sets canSubmit
			// to true.
			if (amount > balance) {
				canSubmit = false;
				descView.setText("输入金额超过钱包余额");
				descView.setTextColor(getResources().getColor(
						R.color.deposit_desc_textcolor_red));
			} else if (amount + fee > balance) {
				canSubmit = false;
				descView.setText("余额不足以支付提现手续费，当前最大可提现金额为" + realDepoist + "（费率"
						+ feeRate + "%）");
				descView.setTextColor(getResources().getColor(
						R.color.deposit_desc_textcolor_red));
			} else if (amount + fee <= balance) {
				// 提现金额与手续费之和不超过钱包余额
				if (0f == feeRate) {
					descView.setText("可用余额" + balance + "元");
				} else {
					descView.setText("额外扣除￥" + fee + "手续费（费率" + feeRate
							+ "%）");
				}
				canSubmit = true;
				descView.setTextColor(getResources().getColor(
						R.color.deposit_desc_textcolor_grey));
				allButton.setVisibility(View.VISIBLE);
			}
		}
		// This always runs last, so the button follows the new canSubmit value, including on the
		// empty-input path.
		updateSubmitState();
	}

	/**
	 * The card form also needs a non-empty name and number. Those fields are null until their
	 * watchers first fire, and TextUtils.isEmpty treats null as empty. The WeChat form depends on
	 * canSubmit alone.
	 */
	private void updateSubmitState() {
		if (payType.equals(INTENT_KEY_TYPE_CARD)) {
			if (!TextUtils.isEmpty(cardName) && !TextUtils.isEmpty(cardNumber)
					&& canSubmit) {
				submitButton.setEnabled(true);
				submitButton.setClickable(true);
			} else {
				submitButton.setEnabled(false);
				submitButton.setClickable(false);
			}
		} else {
			if (!canSubmit) {
				submitButton.setEnabled(false);
				submitButton.setClickable(false);
			} else {
				submitButton.setEnabled(true);
				submitButton.setClickable(true);
			}
		}
	}

	@Override
	public void processResult(Message msg) {
		ApiResult apiResult = getModelResult(msg);
		if (msg.what == RequestCodeH.WITHDRAW) {
			// 提现结果
			showToast(apiResult.message);
			// The toast shows the server message whether or not the request succeeded, but the
			// screen closes only on success.
			if (apiResult.isSuccess()) {
				finish();
			}
		} else if (msg.what == RequestCodeH.WITHDRAW_TO_BANK_ACCOUNT) {
			// Card withdrawals are judged by the reply code equalling 0000 rather than by
			// isSuccess. Any other code keeps the screen open and shows the message in a dialog.
			if (apiResult.code.equals("0000")) {
				showToast(apiResult.message);
				finish();
			} else {
				showErrorDialog(apiResult.message);
			}
		} else if (msg.what == RequestCodeH.LOAD_BANK_ACCOUNT) {
			// 钱包请求银行卡信息
			if (apiResult.isSuccess()) {
				if (apiResult.hasData()) {
					GetCardInfoBean infoBean = (GetCardInfoBean) apiResult
							.getFirstData();
					// setText fires the card watchers, so cardName and cardNumber are filled and
					// updateSubmitState reruns without any typing. The selection call then puts
					// the cursor at the trimmed text length.
					cardNameEdit.setText(infoBean.getUserName());
					cardNameEdit.setSelection(cardNameEdit.getText().toString()
							.trim().length());
					cardNumberEdit.setText(infoBean.getBankAccount());
					cardNumberEdit.setSelection(cardNumberEdit.getText()
							.toString().trim().length());
				}
			} else {
				showToast(apiResult.message);
			}
		} else if (msg.what == RequestCodeA.WX_NICKNAME) {
			// 获取微信呢称
			if (apiResult.isSuccess()) {
				if (apiResult.hasData()) {
					GetWxInfoBean infoBean = (GetWxInfoBean) apiResult
							.getFirstData();
					// nicknameView and avatarView exist only in the WeChat form. This reply is
					// requested only from onResume, and only for that type.
					nicknameView.setText(infoBean.getNickName());
					setAvatar(infoBean.getAvatarUrl(), avatarView);
				}
			} else {
				showToast(apiResult.message);
			}
		}
	}

	/**
	 * 错误提示dialog
	 */
	private void showErrorDialog(String msg) {
		View errorView = LayoutInflater.from(AppState.appContext).inflate(
				R.layout.deposit_card_error_dialog, null);
		// This local descView hides the field of the same name, so the dialog does not change the
		// wallet hint.
		TextView descView = (TextView) errorView.findViewById(R.id.error_text);
		descView.setText(msg);
		final AlertDialog dialog = new AlertDialog.Builder(
				DepositCostActivity.this).setView(errorView).create();
		errorView.findViewById(R.id.deposit_card_error_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deposit_all:
			// Fills the amount with the balance less the rate on the whole balance, reading the
			// rate from preferences. For example, balance 200 at rate 1 gives 198.00. setText
			// fires the amount watcher, so refreshFeeHint has already refreshed feeRate and
			// canSubmit before the hint below overwrites its text. In this example the fee is 1.98
			// and the total is 199.98, which is within the balance.
			amountEdit.setText("" + decimalFormat.format(balance - balance
					* AppState.prefs.getFloat("deposit.rate", 0f) / 100F));
			amountEdit.setSelection(amountEdit.getText().toString().trim()
					.length());
			if (feeRate == 0F) {
				descView.setText("可用余额" + balance + "元");
			} else {
				descView.setText("扣除￥"
						+ decimalFormat
								.format(Float.parseFloat(amountEdit.getText()
										.toString()) * feeRate
										/ 100F) + "手续费（费率" + feeRate + "%）");
			}
			descView.setTextColor(getResources().getColor(
					R.color.deposit_desc_textcolor_grey));
			break;
		case R.id.submit_deposit:
			// This is reached only while the button is enabled, which requires canSubmit and
			// therefore a current text that parsed as a non-zero amount.
			float amount = Float
					.parseFloat(amountEdit.getText().toString().trim());
			if (payType.equals(INTENT_KEY_TYPE_CARD)) {
				// 向服务器发送 银行卡提现请求
				walletRequest.withdrawToBankAccount(amount, cardName, cardNumber);
			} else if (payType.equals(INTENT_KEY_TYPE_WX)) {
				// 向服务器发送 微信提现请求
				walletRequest.withdraw(amount);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only for WeChat: a non-empty code stored under wx.callback.code is sent once to fetch
		// the nickname and is then blanked, so a later resume does not send it again.
		if (payType.equals(INTENT_KEY_TYPE_WX)) {
			if (!TextUtils.isEmpty(AppState.prefs.getString("wx.callback.code", ""))) {
				wxBindRequest.requestWxNickname(AppState.prefs.getString(
						"wx.callback.code", ""));
				// 清除已使用的微信回调码
				AppState.prefs.putString("wx.callback.code", "");
			}
		}
	}
}
