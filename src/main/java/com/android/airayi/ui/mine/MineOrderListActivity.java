/*
 * Shows the user's orders in a list with pull-to-refresh and paged load-more. onCreate wires the
 * list, adapter and refresh layout, then asks ContentApi for page 1. Results come back through the
 * UI handler into processResult, which replaces or appends to the shared orders list depending on
 * pageIndex. It advances pageIndex only when a page held data. The loadingMore flag, set by the
 * two listeners, decides which refresh-layout animation is finished, and tapping a row opens the
 * order detail screen only for content type 4.
 */
package com.android.airayi.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.OrderDetailActivity;
import com.android.airayi.ui.homepage.adapter.OrderAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MineOrderListActivity extends BaseActivity {
	private TextView titleText;
	private ImageView backButton;
	private ListView listView;
	private TextView emptyView;
	
	private List<HomePageBean> orders;
	private OrderAdapter adapter;
	/**
	 * Next page to request: starts at 1, is reset to 1 on refresh and is raised in processResult
	 * after each page that returned data, so after pages 1 and 2 both return rows it is 3.
	 */
	private int pageIndex = 1;
	/**
	 * True while the pending request was started by pulling up to load more.
	 */
	private boolean loadingMore = false;
	private AYRefreshLayout refreshLayout;
	private ContentApi presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_order_list);
		
		presenter = new ContentApi(mUiHandler);
		
		backButton = (ImageView) get(R.id.txt_return);
		backButton.setOnClickListener(mExitListener);
		
		titleText = (TextView) get(R.id.text_title_content);
		titleText.setText("我的订单");
		
		orders = new ArrayList<HomePageBean>();
		listView = (ListView) get(R.id.list);
		// The adapter is given the same orders list object, so the clear and addAll calls in
		// processResult are what it shows, as long as notifyDataSetChanged follows them.
		adapter = new OrderAdapter(this, orders, 3);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		emptyView = (TextView) get(R.id.nodata);
		listView.setEmptyView(emptyView);
		// This first request is sent with loadingMore still false, so its result ends with
		// finishRefresh rather than finishLoadMore.
		presenter.loadOrders(pageIndex);
		
		refreshLayout = (AYRefreshLayout) get(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
				loadingMore = true;
				presenter.loadOrders(pageIndex);
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				pageIndex = 1;
				loadingMore = false;
				presenter.loadOrders(pageIndex);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

				// Rows whose content type is not 4 ignore taps.
				if (orders.get(position).getContentType() != 4) {
					return;
				}
				
				HomePageBean order = orders.get(position);
				Intent orderDetail = new Intent(MineOrderListActivity.this, OrderDetailActivity.class);
				orderDetail.putExtra("intent_order_id_key", order.getId());
				MineOrderListActivity.this.startActivity(orderDetail);
			}
		});
		
	}

	@Override
	public void processResult(Message msg) {
		ApiResult result = (ApiResult) msg.obj;

		if (msg.what == RequestCodeG.HOME_PAGE) {
			// Replace or append is chosen from pageIndex, not from loadingMore: a refresh sets
			// pageIndex to 1 and the list is cleared, while a load-more after two successful pages
			// has pageIndex 3 and appends.
			boolean loadMore = pageIndex > 1;
			
			if (result.isSuccess()) {
				if(!loadMore){
					orders.clear();
				}
				orders.addAll(result.data);
				adapter.notifyDataSetChanged();
				if(!loadMore && orders.size() > 0){
					listView.setSelection(0);
				}
				
				// With no data the page number stays unchanged, and the layout is put into its
				// no-more-data state.
				if(result.hasData()){
					pageIndex++;
				}else{
					refreshLayout.finishLoadMoreWithNoMoreData();
				}
				
			} else {
				showToast(result.message);
			}
			// Ends whichever gesture started the request; a refresh is marked failed when the
			// result was not a success.
			if(loadingMore){
				refreshLayout.finishLoadMore();
			}else{
				refreshLayout.finishRefresh(result.isSuccess());
			}
		}

	}

}
