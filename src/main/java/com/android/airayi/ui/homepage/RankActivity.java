/*
 * Shows a paged ranking list, of aunts when rankType is 1 or of organizations when it is 2, inside
 * a pull-to-refresh layout. Pulling down resets to page 1 and sets loadType to 1; pulling up sets
 * loadType to 2 and keeps the page number. processResult uses loadType to replace or append the
 * RANKING reply, and advances pageNo only when the page came back with items.
 */
package com.android.airayi.ui.homepage;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.RankBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.base.BaseActivity;
import com.android.airayi.ui.homepage.adapter.RankAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.TitleLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {

	private AYRefreshLayout refreshLayout;
	private ListView rankList;
	private List<RankBean> rankItems;
	private RankAdapter rankAdapter;
	/**
	 * The next page to request; after a non-empty reply it moves on by one.
	 */
	private int pageNo = 1;
	/**
	 * 1 means refresh and 2 means load more; it is set before each request and read in
	 * processResult.
	 */
	private int loadType = 1;
	private int rankType;
	private ContentApi rankRequester;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hp_rank_list);
		
		// 1, the aunt ranking, is the default when the intent has no type.
		rankType = getIntent().getIntExtra("intent_key_rank_type", 1);
		
		rankRequester = new ContentApi(mUiHandler);
		
		initViews();
		setListeners();
	}
	
	private void initViews() {
		TitleLayout titleLayout = (TitleLayout) get(R.id.title_layout);
		
		if (rankType == 1) {
			titleLayout.setTitleText("阿姨排行榜");
		} else if (rankType == 2) {
			titleLayout.setTitleText("企业排行榜");
		}
		rankList = (ListView) get(R.id.list);
		rankItems = new ArrayList<>();
		// The adapter shares rankItems, so changing the list and calling notifyDataSetChanged
		// updates the rows.
		rankAdapter = new RankAdapter(this, rankItems, rankType);
		rankList.setAdapter(rankAdapter);
		rankAdapter.notifyDataSetChanged();
		
		refreshLayout = (AYRefreshLayout) get(R.id.refreshLayout);
		refreshLayout.autoRefresh();
	}
	
	private void setListeners() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				pageNo = 1;
				loadType = 1;
				requestRankPage();
			}
		});
		//上拉加载
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				loadType = 2;
				requestRankPage();
			}
		});
	}
	
	/**
	 * Sends nothing for any rankType other than 1 or 2.
	 */
	private void requestRankPage() {
		
		if (rankType == 1) {
			rankRequester.loadAppRanking(pageNo);
		} else if (rankType == 2) {
			rankRequester.loadOrganizationRanking(pageNo);
		}
	}
	
	@Override
	public void processResult(Message msg) {
		if (msg.what == RequestCodeG.RANKING) {
			ApiResult apiResult = (ApiResult) msg.obj;
			if (apiResult.isSuccess()) {
				List<RankBean> list = (List<RankBean>) apiResult.data;
				// An empty page leaves pageNo as it is, so the next load asks for the same page
				// again; 10 items on page 1 move pageNo to 2.
				if(list.size()!=0){
					pageNo++;
				}
				//刷新
				if (loadType == 1) {
					rankItems.clear();
					rankItems.addAll(list);
					rankAdapter.notifyDataSetChanged();
					refreshLayout.finishRefresh(true);
					if (rankItems.size() != 0) {
						// Scrolls back to the top after a refresh, but only when there are rows.
						rankList.setSelection(0);
					}					
				}
				//加载更多
				else if (loadType == 2) {
						rankItems.addAll(list);
						rankAdapter.notifyDataSetChanged();
						refreshLayout.finishLoadMore();
						// After appending, an empty page marks the list as having no more data.
						if (list == null || list.size() == 0) {
							refreshLayout.finishLoadMoreWithNoMoreData();		
					}
				}
			} else {
				//刷新
				if (loadType == 1) {
					refreshLayout.finishRefresh(false);	
				} else if (loadType == 2) {
					// A failed load still ends the load-more animation before the message is
					// shown.
					refreshLayout.finishLoadMore(0);
				}
				showToast(apiResult.message);
			}
		}

	}
}
