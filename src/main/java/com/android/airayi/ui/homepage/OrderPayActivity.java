/*
 * Shows an order passed in the intent and lets the user enter an amount to collect for it, then
 * shares a payment link to WeChat. payType from the intent (2 by default) picks both the stage
 * code sent to createPayStage and which payment URL is asked for next. The flow is a chain through
 * processResult: the button sends PAY_STAGE, its success requests a URL, and the SHARE_URL reply
 * starts the share. onResume closes the page once a success flag for the share has been set in
 * AppState.prefs.
 */
package com.android.airayi.ui.homepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.OrderRequest;
import com.android.airayi.api.WeChatShare;
import com.android.airayi.api.message.RequestCodeI;
import com.android.airayi.bean.json.OrderBean;
import com.android.airayi.bean.json.ShareBean;
import com.android.airayi.bean.json.ShareUrlBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.DecimalTextWatcher;
import com.android.airayi.util.TimeUtils;

/**
 * 订单支付页面
 */
public class OrderPayActivity extends BaseActivity implements OnClickListener {

	private ImageView backButton;
	private TextView titleText;
	private OrderRequest payRequester;
	private Button payButton;
	private TextView orderCodeText;
	
	// 订单详情
	private TextView orderTypeText;
	private TextView salaryText;
	private TextView cityText;
	private TextView startTimeText;

	private OrderBean order;
	private View detailLayout;
	private LinearLayout orderConLayout;
	private LinearLayout liliLayout;
	private int payType;
	private TextView payTypeText;
	private EditText amountInput;
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);

		if (getIntent() != null) {
			order = (OrderBean) getIntent().getSerializableExtra(
					"intent_order_key");
			// 2 is the default when the extra is missing.
			payType = getIntent().getIntExtra("intent_pay_type", 2);
		}

		payRequester = new OrderRequest(mUiHandler);

		initViews();
		bindOrderData();
	}

	private void initViews() {
		orderCodeText = (TextView) get(R.id.order_number);
		backButton = (ImageView) get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleText = (TextView) get(R.id.text_title_content);
		payButton = (Button) get(R.id.order_pay_btn);
		orderTypeText = (TextView) get(R.id.order_detail_type);
		detailLayout = get(R.id.order_detail_layout);
		orderConLayout = (LinearLayout) get(R.id.order_detail_con_layout);
		liliLayout = (LinearLayout) get(R.id.order_detail_lili_layout);
		payTypeText = (TextView) get(R.id.pay_type_text);
		amountInput = (EditText) get(R.id.pay_text);
		
		// 根据订单类型确定布局
		switch (order.getOrderType()) {
		case 1:
			orderConLayout.setVisibility(View.VISIBLE);
			liliLayout.setVisibility(View.GONE);
			cityText = (TextView) get(R.id.order_con_city);
			salaryText = (TextView) get(R.id.order_con_salary);
			startTimeText = (TextView) get(R.id.order_starttime);
			detailLayout.setBackgroundResource(R.drawable.hp_order_big_bg);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			orderConLayout.setVisibility(View.GONE);
			liliLayout.setVisibility(View.VISIBLE);
			cityText = (TextView) get(R.id.order_lili_city);
			salaryText = (TextView) get(R.id.order_lili_salary);
			detailLayout.setBackgroundResource(R.drawable.hp_order_small_bg);
			break;
		default:
			cityText = (TextView) get(R.id.order_con_city);
			salaryText = (TextView) get(R.id.order_con_salary);
			break;
		}

		// 2 and 3 set the same texts; any other value keeps the texts from the layout.
		if (2 == payType) {
			titleText.setText("收款");
			payTypeText.setText("为订单付款");
			payButton.setText("收款");
		} else if (3 == payType) {
			titleText.setText("收款");
			payTypeText.setText("为订单付款");
			payButton.setText("收款");
		}

		payButton.setOnClickListener(this);

		// After the base watcher runs, an empty amount or one that parses to zero disables the
		// button: "0.00" gives 0.0f and disables it, while "12.5" enables it.
		amountInput.addTextChangedListener(new DecimalTextWatcher(-1, 2) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				if (TextUtils.isEmpty(s)
						|| Float.parseFloat(s.toString()) == 0.0f) {
					payButton.setEnabled(false);
					payButton.setClickable(false);
				} else {
					payButton.setEnabled(true);
					payButton.setClickable(true);
				}
			}
		});
	}

	// 数据绑定
	private void bindOrderData() {
		orderCodeText.setText("订单编号：" + order.getOrderCode());
		orderTypeText.setText(order.showOrderType());
		// Concatenating with "" turns the salary into a String for setText.
		salaryText.setText(order.getSalary() + "");
		cityText.setText(order.getCity());
		// 根据订单类型显示详情
		switch (order.getOrderType()) {
		case 1:
			// The start time is stored in seconds; multiplying by 1000L makes the product a long,
			// so a value such as 1,600,000,000 seconds can't overflow int when turned into
			// milliseconds.
			startTimeText.setText(TimeUtils.formatTime(order.getStartTime()*1000L, "yyyy.MM.dd"));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果分享成功关闭当前页面
		if (AppState.prefs.getBoolean("is.sharewx.success",
				false)) {
			// The flag is cleared before finishing so that a later payment page is not closed by
			// the same success.
			AppState.prefs.putBoolean("is.sharewx.success",
					false);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_pay_btn:
			// The dialog stays up through PAY_STAGE and is hidden only on a failure or on the
			// SHARE_URL reply.
			showWaitProgressDialog();
			// Parsing relies on the watcher, which enables the button only for a non-empty,
			// non-zero amount.
			float payAmount = Float.parseFloat(amountInput.getText().toString()
					.trim());
			// payType 2 sends stage code 1 and payType 3 sends stage code 2.
			if (payType == 2) {
				payRequester.createPayStage(order.getId(),
						1, payAmount);
			} else if (payType == 3) {
				payRequester.createPayStage(order.getId(),
						2, payAmount);
			}
			// Hides the keyboard once the request has been sent.
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					amountInput.getWindowToken(), 0);
			break;
		}
	}

	@Override
	public void processResult(Message msg) {
		ApiResult data = (ApiResult) msg.obj;
		int code = msg.what;
		if (code == RequestCodeI.SHARE_URL) {
			if (!data.isSuccess()) {
				hideProgressDialog();
				showToast(data.message);
				return;
			}
			hideProgressDialog();
			shareUrl = ((ShareUrlBean) data.getFirstData()).getUrl();
			// extras[0] carries the share source on to shareOrder, which fills the share content
			// only for 2 or 3.
			shareOrder(((Integer) data.extras[0]).intValue());
		} else if (code == RequestCodeI.PAY_STAGE) {
			if (!data.isSuccess()) {
				hideProgressDialog();
				showToast(data.message);
				return;
			}
			// 请求分享汇款
			if (payType == 2) {
				payRequester.requestStagePaymentUrl(order.getId());
			} else if (payType == 3) {
				payRequester.requestFullPaymentUrl(order.getId());
			}
		}
	}

	// --------------- 分享相关方法 start -----------------
	// 分享获取到URL地址调用分享
	private void shareOrder(int from) {
		// No share happens when the stored URL is empty.
		if (!TextUtils.isEmpty(shareUrl)) {
			ShareBean shareBean = new ShareBean();
			switch (from) {
			case 2:
			case 3:
				shareBean.title = "支付订单金额";
				shareBean.description = buildShareDescription();
				shareBean.url = shareUrl;
				shareBean.wxShareType = 1;
				break;
			}
			WeChatShare.getInstance().share(shareBean,
					0);
		}
	}

	// 生成分享文字
	private String buildShareDescription() {
		// The share description comes from OrderRequest.buildOrderTitle, built from the order's
		// type, start time, days, city and salary.
		return OrderRequest.buildOrderTitle(order.getOrderType(),
				order.getStartTime(), order.getServiceDays(),
				order.getCity(), order.getSalary());
	}
	// --------------- 分享相关方法 end -----------------
}
