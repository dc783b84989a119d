/*
 * Lists entries fetched by loadDeposit(3), one row per DepositBean showing its MasterName and
 * creation time. The reply is read in processResult as LOAD_DEPOSIT and replaces the deposits list
 * that LoveListAdapter reads. The screen then shows either the list on white or the empty view on
 * gray.
 */
package com.android.airayi.ui.mine.wallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.DepositBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 爱心金界面
 * 
 */
public class LoveListActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private LoveListAdapter adapter;
	private List<DepositBean> deposits;
	private ServiceApi walletRequest;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_lovemoney_list);
		setWindowBackgroundColor(getResources().getColor(
				R.color.gray_window_background));
		walletRequest = new ServiceApi(mUiHandler);
		// initViews creates the deposits list and the adapter, so it must run before the request
		// whose reply refills them.
		initViews();
		// Uses the same loader as PremierListActivity with a different argument. Both replies
		// arrive as LOAD_DEPOSIT and hold DepositBean items.
		walletRequest.loadDeposit(3);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleView = (TextView) findViewById(R.id.text_title_content);
		titleView.setText(getResources().getString(R.string.love_money));
		deposits = new ArrayList<DepositBean>();
		listView = (ListView) findViewById(R.id.lovelistview);
		adapter = new LoveListAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		emptyView = (TextView) get(R.id.nodata);
	}

	@Override
	public void processResult(Message msg) {
		if (msg.what == RequestCodeH.LOAD_DEPOSIT) {
			// msg.obj is cast to ApiResult directly here rather than going through getModelResult.
			ApiResult apiResult = (ApiResult) msg.obj;
			if (apiResult.isSuccess()) {
				// Clearing before adding makes each reply replace the rows rather than add to
				// them. An empty reply switches to the empty view and the gray background.
				deposits.clear();
				deposits.addAll(apiResult.data);
				adapter.notifyDataSetChanged();
				if (deposits.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					setWindowBackgroundColor(getResources().getColor(
							R.color.gray_window_background));
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					setWindowBackgroundColor(Color.WHITE);
				}
			} else {
				// On failure, the earlier rows and views stay as they were and only the server
				// message is shown.
				showToast(apiResult.message);
			}
		}
	}

	/**
	 * 适配器
	 * 
	 */
	private class LoveListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LoveListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return deposits.size();
		}

		@Override
		public Object getItem(int position) {
			return deposits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its views, and both texts are set on every call, so no text
			// from an earlier row remains.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.mine_lovemoney_item, null);
			}
			TextView titleText = (TextView) convertView
					.findViewById(R.id.love_title);
			TextView timeText = (TextView) convertView
					.findViewById(R.id.love_time);
			DepositBean depositBean = deposits.get(position);
			titleText.setText(depositBean.MasterName);
			// CreateTime is multiplied by 1000L, so it is treated as seconds and passed on as
			// milliseconds in long arithmetic.
			timeText.setText(TimeUtils.formatTime(depositBean.CreateTime * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			return convertView;
		}
	}
}
