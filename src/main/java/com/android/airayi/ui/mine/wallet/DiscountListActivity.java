/*
 * Shows coupons in a list, in one of two modes picked by the intent_key_type extra. With the
 * default 3, the coupons are fetched from the server and the reply fills the list in
 * processResult. With any other value, the caller's intent_discount_list is shown, and tapping a
 * row returns that coupon's cost and id to the caller and closes the screen. Both modes fill the
 * discounts list that DiscountListAdapter reads, then switch between the list and the empty view.
 */
package com.android.airayi.ui.mine.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.DiscountBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券主页界面
 * 
 */
public class DiscountListActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private DiscountListAdapter adapter;
	private ArrayList<DiscountBean> discounts;
	private ServiceApi walletRequest;
	private int listType;
	private Intent resultIntent;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_list);
		setWindowBackgroundColor(getResources().getColor(
				R.color.gray_window_background));
		walletRequest = new ServiceApi(mUiHandler);
		// initViews must run first, because it creates discounts and the adapter that both
		// branches below fill.
		initViews();
		// The launching intent is reused as the result, so the picked cost and id are added
		// alongside whatever extras it already carries.
		resultIntent = getIntent();
		listType = resultIntent.getIntExtra("intent_key_type", 3);
		if (listType == 3) {
			// 拉取优惠券列表
			walletRequest.loadCoupons(3);
		} else {
			// 使用传入的优惠券列表
			discounts.clear();
			// In this mode the caller must supply intent_discount_list. The extra is cast to a
			// list of DiscountBean without any check.
			discounts.addAll((List<DiscountBean>) getIntent()
					.getSerializableExtra("intent_discount_list"));
			adapter.notifyDataSetChanged();
			// Only this mode registers a row click listener, so fetched coupons can be viewed but
			// not picked.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					resultIntent.putExtra("intent_discount_cost",
							discounts.get(position).CouponCosts);
					resultIntent.putExtra("intent_discount_id",
							discounts.get(position).CouponId);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
			});
			if (discounts.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				setWindowBackgroundColor(getResources().getColor(
						R.color.gray_window_background));
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				setWindowBackgroundColor(Color.WHITE);
			}
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleView = (TextView) findViewById(R.id.text_title_content);
		titleView.setText(getResources().getString(R.string.mine_discount));
		discounts = new ArrayList<DiscountBean>();
		listView = (ListView) findViewById(R.id.discountlistview);
		adapter = new DiscountListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		emptyView = (TextView) get(R.id.nodata);
	}

	@Override
	public void processResult(Message msg) {
		// Here the window background stays as onCreate set it. The passed-list path, by contrast,
		// switches it to white when there are rows.
		if (msg.what == RequestCodeH.LOAD_COUPONS) {
			ApiResult apiResult = getModelResult(msg);
			if (apiResult.isSuccess()) {
				discounts.clear();
				discounts.addAll(apiResult.data);
				adapter.notifyDataSetChanged();
				if (discounts.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			} else {
				showToast(apiResult.message);
			}
		}
	}

	/**
	 * 适配器
	 * 
	 */
	private class DiscountListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public DiscountListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return discounts.size();
		}

		@Override
		public Object getItem(int position) {
			return discounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field is set on each call. That is why an unknown
			// coupon type clears the texts instead of leaving the previous row's values.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.discount_item, null);
			}
			TextView typeView = (TextView) convertView
					.findViewById(R.id.discount_type);
			TextView costView = (TextView) convertView
					.findViewById(R.id.discount_cost);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.discount_time);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.discount_content);
			DiscountBean bean = discounts.get(position);
			// Type 1 shows the course labels and type 2 the column labels. Any other value leaves
			// both labels blank.
			if (1 == bean.CouponType) {
				typeView.setText("课程优惠券");
				contentView.setText("仅限于课程");
			} else if (2 == bean.CouponType) {
				typeView.setText("专栏优惠券");
				contentView.setText("仅限于专栏");
			} else {
				typeView.setText("");
				contentView.setText("");
			}
			costView.setText("￥" + bean.CouponCosts);
			// GetTime and AbateTime are multiplied by 1000L, so they are treated as seconds and
			// passed on as milliseconds in long arithmetic. The two dates are shown as a start -
			// end range.
			timeView.setText(TimeUtils.formatTime(bean.GetTime * 1000L,
					"yyyy.MM.dd")
					+ " - "
					+ TimeUtils.formatTime(bean.AbateTime * 1000L,
							"yyyy.MM.dd"));
			return convertView;
		}
	}
}
