/*
 * Lists entries fetched by loadDeposit(2) using DepositAdapter, switching between the list on
 * white and the empty view on gray. processResult handles only LOAD_DEPOSIT replies and refills
 * the deposits list in place.
 */
package com.android.airayi.ui.mine.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ServiceApi;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.DepositBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 总保费列表
 * 
 */
public class PremierListActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private DepositAdapter adapter;
	private List<DepositBean> deposits;
	private ServiceApi walletRequest;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_premier_list);
		setWindowBackgroundColor(getResources().getColor(
				R.color.gray_window_background));
		walletRequest = new ServiceApi(mUiHandler);
		initViews();
		// Same loader as LoveListActivity but with 2. The reply arrives as LOAD_DEPOSIT with
		// DepositBean items.
		walletRequest.loadDeposit(2);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		titleView = (TextView) findViewById(R.id.text_title_content);
		titleView.setText(getResources().getString(R.string.total_premier));
		deposits = new ArrayList<DepositBean>();
		listView = (ListView) findViewById(R.id.premierlistview);
		// The adapter is given the same deposits list object that processResult later clears and
		// refills before calling notifyDataSetChanged.
		adapter = new DepositAdapter(PremierListActivity.this, deposits);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		emptyView = (TextView) get(R.id.nodata);
	}

	@Override
	public void processResult(Message msg) {
		if (msg.what == RequestCodeH.LOAD_DEPOSIT) {
			// The reply is taken straight from msg.obj. On failure, the list is left as it was and
			// only the server message is shown.
			ApiResult apiResult = (ApiResult) msg.obj;
			if (apiResult.isSuccess()) {
				deposits.clear();
				deposits.addAll(apiResult.data);
				adapter.notifyDataSetChanged();
				// A successful but empty reply hides the list and restores the gray background,
				// while a non-empty one shows the rows on white.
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
				showToast(apiResult.message);
			}
		}
	}
}
