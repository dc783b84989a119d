/*
 * Shows a purchase confirmation for one content item whose id, buy type, cover, title and price
 * arrive as intent extras. It loads the matching coupons through ServiceApi and starts payment
 * through selectPayType with the chosen coupon id. Coupon and buy replies come back as Messages to
 * processResult on mUiHandler. A coupon is picked in DiscountListActivity and returned to
 * onActivityResult, which stores its id and reprices the view. The screen closes with RESULT_OK
 * and the launch intent when the buy request succeeds or when onResume finds the shared success
 * flag set.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.DiscountBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.mine.wallet.DiscountListActivity;
import com.android.airayi.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HPBuyActivity extends BaseActivity {

	private ImageView returnButton;
	private TextView titleText;

	private ImageView coverImage;
	private TextView buyTitle;
	private TextView priceText;

	private LinearLayout discountLayout;
	private TextView discountNameText;

	private TextView discountCountText;
	private TextView discountNullText;
	private TextView discountCostText;
	private TextView discountFinalCostText;

	private TextView totalCostText;

	private Button confirmBuyButton;

	private int contentId;
	private int buyType;
	private String coverUrl;
	private String title;
	private float price;

	/**
	 * Filled in place from the coupon reply. The same instance is sent to DiscountListActivity, so
	 * it is created in onCreate before any reply can arrive.
	 */
	private ArrayList<DiscountBean> discountList;

	private Intent launchIntent;
	/**
	 * Id of the coupon picked in DiscountListActivity. It stays 0 until one is picked and is
	 * passed unchanged to selectPayType.
	 */
	private int discountId;

	private ContentApi requestManager;
	private ServiceApi orderManager;

	private TextView buyTimeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
		setContentView(R.layout.hp_buy);

		launchIntent = getIntent();
		contentId = launchIntent.getIntExtra("intent_content_id", 0);
		buyType = launchIntent.getIntExtra("intent_buy_type", 0);
		coverUrl = launchIntent.getStringExtra("intent_cover");
		title = launchIntent.getStringExtra("intent_title");
		price = launchIntent.getFloatExtra("intent_price", 0.00f);

		requestManager = new ContentApi(mUiHandler);
		orderManager = new ServiceApi(mUiHandler);
		discountList = new ArrayList<DiscountBean>();

		initViews();
		// Runs while the list is still empty, so the no-coupon text shows until the coupon reply
		// refills it.
		refreshDiscountView();
	}

	private void initViews() {
		returnButton = (ImageView) findViewById(R.id.txt_return);
		returnButton.setOnClickListener(mExitListener);
		titleText = (TextView) findViewById(R.id.text_title_content);

		coverImage = get(R.id.cover);
		buyTitle = get(R.id.buy_title);
		priceText = get(R.id.price);

		discountLayout = get(R.id.discount_layout);
		discountNameText = get(R.id.discount_name);

		discountCostText = get(R.id.discount_cost);
		discountCountText = get(R.id.discount_count);
		discountNullText = get(R.id.discount_null);
		discountFinalCostText = get(R.id.discount_finalcost);

		totalCostText = get(R.id.totlecost);

		confirmBuyButton = get(R.id.confirm_buy);
		buyTimeText = get(R.id.buy_time_text);

		// Only buy types 1 and 2 set a title and request coupons; any other type keeps the
		// layout's default title and asks for no coupons.
		if (buyType == 1) {
			titleText.setText("购买课程");
			discountNameText.setText("课程优惠券");
			orderManager.loadCoupons(1);
		} else if (buyType == 2) {
			titleText.setText("购买专栏");
			discountNameText.setText("专栏优惠券");
			orderManager.loadCoupons(2);
		}

		buyTitle.setText(title);
		priceText.setText("￥" + price + "/半年");
		totalCostText.setText("￥" + price);

		setImage(coverUrl, coverImage, R.drawable.mine_vip_avatar);

		// The viewing window runs from today to the same day six months on. Calendar.add clamps
		// the day when the target month is shorter, so a 31st becomes that month's last day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(System.currentTimeMillis()));
		calendar.add(Calendar.MONTH, 6);
		String date = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy/MM/dd")
				+ "至" + (new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()));

		buyTimeText.setText("购买后可观看" + date + "更新的全部内容");

		confirmBuyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Buy type 1 pays with pay type 3 and type 2 with 4; for any other type the button
				// does nothing.
				if (buyType == 1) {
					selectPayType(requestManager, contentId, 3, discountId);
				} else if (buyType == 2) {
					selectPayType(requestManager, contentId, 4, discountId);
				}
			}
		});

		// Stays hidden until a coupon is picked in onActivityResult.
		discountFinalCostText.setVisibility(View.GONE);
	}

	private void refreshDiscountView() {
		if (discountList == null || discountList.size() == 0) {
			discountCostText.setVisibility(View.GONE);
			discountCountText.setVisibility(View.GONE);
			discountNullText.setVisibility(View.VISIBLE);
		} else {
			// The tap target for choosing a coupon is attached only once at least one coupon
			// exists. The count comes from the list size, so three coupons give "3张可用".
			discountCostText.setVisibility(View.GONE);
			discountCountText.setVisibility(View.VISIBLE);
			discountNullText.setVisibility(View.GONE);

			discountCountText.setText(discountList.size() + "张可用");
			discountLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HPBuyActivity.this, DiscountListActivity.class);
					intent.putExtra("intent_key_type", buyType);
					intent.putExtra("intent_discount_list", discountList);
					// Request code 1 is the one onActivityResult checks for.
					HPBuyActivity.this.startActivityForResult(intent, 1);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppState.prefs.getBoolean("is.wxpay.success", false)) {
			// The flag is cleared before finishing so the same success is acted on only once.
			AppState.prefs.putBoolean("is.wxpay.success", false);
			setResult(RESULT_OK, launchIntent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves the current coupon and totals untouched.
		if (RESULT_OK != resultCode || data == null) {
			return;
		}
		if (requestCode == 1) {
			discountNullText.setVisibility(View.GONE);
			discountCountText.setVisibility(View.GONE);
			discountCostText.setVisibility(View.VISIBLE);

			float discount = data.getFloatExtra("intent_discount_cost", 0.0f);
			discountId = data.getIntExtra("intent_discount_id", 0);

			// The discount is capped at the price so the total never goes negative. With price
			// 50.0, a 60.0 coupon shows "-￥50.0" and a total of "￥0.0", while a 10.0 coupon gives
			// "￥40.0".
			if (discount > price) {
				discount = price;
			}

			discountCostText.setText("-￥" + discount);
			discountFinalCostText.setText("已优惠" + discount);
			totalCostText.setText("￥" + (price - discount));
			discountFinalCostText.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void processResult(Message msg) {
		ApiResult rs = (ApiResult) msg.obj;
		int reqCode = msg.what;
		if (reqCode == RequestCodeG.BUY_CONTENT) {
			// On failure the server message is shown and the screen stays open; only a success
			// closes it.
			if (!rs.isSuccess()) {
				showToast(rs.message);
				return;
			}

			setResult(RESULT_OK, launchIntent);
			finish();
		} else if (reqCode == RequestCodeH.LOAD_COUPONS) {
			// The list is cleared and refilled rather than replaced, so the instance later passed
			// to DiscountListActivity holds the latest coupons.
			discountList.clear();
			discountList.addAll((List<DiscountBean>) rs.data);
			refreshDiscountView();
		}
	}
}
