/*
 * Shows a paged list of HomePageBean items for the first tag in AppState.tags with apply type 7,
 * under a header with a tag grid and two rank images. onActivityCreated resolves the tag, creates
 * a ContentApi, builds the views and then the listeners. Pull-to-refresh and load-more set
 * loadType and call loadData, which requests a page. processResult then updates items and stops
 * the indicator. Tapping a row opens OrderDetailActivity only for a logged-in user; otherwise it
 * sends the user to login. The two rank images open RankActivity with rank type 1 or 2.
 */
package com.android.airayi.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.UserSession;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.adapter.HeaderGridAdapter;
import com.android.airayi.ui.homepage.adapter.OrderAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYScrollGridView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 双选列表
 *
 */
public class OrderListFragment extends LazyLoadFragment implements View.OnClickListener {

    /**
     * Assigned in initViews; stays null until onActivityCreated, which refreshIfNeeded checks for.
     */
    private AYRefreshLayout refreshLayout;
    private ListView listView;
    private OrderAdapter adapter;

    private AYScrollGridView gridView;
    private HeaderGridAdapter gridAdapter;
    private View headerView;

    /**
     * Both rank images come from the header layout and use this fragment as their click listener;
     * onClick tells them apart by view id.
     */
    private ImageView rankAyiImage;
    private ImageView rankOrganImage;

    /**
     * Shared with OrderAdapter. Only cleared and appended in place, so the adapter always sees the
     * current rows.
     */
    private List<HomePageBean> items = new ArrayList<>();
    private ContentApi pageLoader;

    /**
     * Page to request next. It resets to 1 on refresh and rises by one after each non-empty reply.
     * Example: after a refresh with data it is 2; an empty load-more page leaves it at 2.
     */
    private int pageNumber = 1;
    /**
     * pageNumber from before a refresh, put back when that refresh fails.
     */
    private int pageNumberBeforeRefresh = 1;
    /**
     * 1 for a pending refresh, 2 for a pending load-more. processResult branches on it, and
     * loadData uses it to pick the indicator to stop when there is no tag.
     */
    private int loadType = 1;

    /**
     * Remains null if no tag with apply type 7 is present. In that case no request is ever sent
     * and the list shows empty.
     */
    private TagBean tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hp_order_list, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the tag before initViews because initHeader needs it for the grid adapter.
        if (AppState.tags != null && AppState.tags.size() != 0) {
            for (int i = 0; i < AppState.tags.size(); i ++) {
                int type = AppState.tags.get(i).getApplyType();
                if (type == 7) {
                    // Keeps only the first tag with apply type 7.
                    tag = AppState.tags.get(i);
                    break;
                }
            }
        }
        // Created before initListeners so that any refresh they trigger can send its request.
        pageLoader = new ContentApi(uiHandler);
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // No tag or no resource means nothing to fetch: the list is cleared and the indicator for
        // the current mode is finished, so the layout does not stay busy.
        if(tag == null || TextUtils.isEmpty(tag.getResource())) {
            items.clear();
            adapter.notifyDataSetChanged();
            if (loadType == 1) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // Sends the request for pageNumber; the rows and the counter are updated only when
            // processResult gets the reply.
            pageLoader.searchPaged(pageNumber, tag.getResource(), tag.getId());
        }
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new OrderAdapter(getActivity(), items, 0);
        listView.setAdapter(adapter);

        // Must be assigned before initListeners attaches the refresh and load-more listeners to
        // it.
        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
        initHeader();
        // The header adds one leading position to the ListView, which the item click handler
        // subtracts.
        listView.addHeaderView(headerView);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_order_list_headerview, null);
        rankAyiImage = (ImageView)headerView.findViewById(R.id.ayi_rank_img);
        rankOrganImage = (ImageView)headerView.findViewById(R.id.organ_rank_img);
        gridView = (AYScrollGridView) headerView.findViewById(R.id.order_gridview);
        gridAdapter = new HeaderGridAdapter(getActivity(), tag);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

        // Both images are handled by onClick below.
        rankAyiImage.setOnClickListener(this);
        rankOrganImage.setOnClickListener(this);
    }

    private void initListeners() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Kept so that processResult can restore it if this refresh fails.
                pageNumberBeforeRefresh = pageNumber;
                pageNumber = 1;
                loadType = 1;
                loadData();
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // No page reset: pageNumber already points just past the last loaded page.
                loadType = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int commpensate = listView.getHeaderViewsCount();
                // Example: with one header, position 1 becomes items index 0, and a tap on the
                // header gives -1 and is ignored.
                position = position - commpensate;
                // a click on the header view has no list item behind it
                if (position < 0) {
                    return;
                }

                HomePageBean bean = (HomePageBean) items.get(position);
                // Only a logged-in user reaches the detail screen; anyone else is sent to the
                // login flow and no detail screen opens.
                if(UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("intent_order_id_key", bean.getId());
                    startActivity(intent);
                }else{
                    UserSession.getInstance().goLogin(getActivity());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each image passes a different rank type: 1 for the ayi_rank_img view, 2 for
        // organ_rank_img. Clicks on any other id are ignored.
        int id = view.getId();
        switch (id) {
            case R.id.ayi_rank_img:
                Intent intent = new Intent(getActivity(), RankActivity.class);
                intent.putExtra("intent_key_rank_type", 1);
                startActivity(intent);
                break;
            case R.id.organ_rank_img:
                Intent intentOrgan = new Intent(getActivity(), RankActivity.class);
                intentOrgan.putExtra("intent_key_rank_type", 2);
                startActivity(intentOrgan);
                break;
        }
    }

    @Override
    public void processResult(Message msg) {
        if(msg.what == RequestCodeG.HOME_PAGE) {
            // Unchecked casts: HOME_PAGE replies are expected to hold an ApiResult whose data is a
            // list of HomePageBean.
            ApiResult<List> result = (ApiResult<List>)msg.obj;
            if(result.isSuccess()) {
                List<HomePageBean> dataList = (List) result.data;
                // The counter moves only on a non-empty page. Repeated empty load-more replies
                // therefore keep asking for the same page number.
                if(dataList.size() != 0) {
                    pageNumber ++;
                }
                if (loadType == 1) {
                    // Refresh replaces the whole list with the first page.
                    items.clear();
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(true);
                    if(items.size() != 0) {
                        // Scrolls to the top after a refresh that returned rows.
                        listView.setSelection(0);
                    }
                } else if(loadType == 2) {
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    if(dataList == null || dataList.size() == 0) {
                        // An empty load-more page puts the layout in its no-more-data state.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if(loadType == 1) {
                    // Restores the counter saved in onRefresh, because the rows from before the
                    // refresh are still on screen.
                    pageNumber = pageNumberBeforeRefresh;
                    refreshLayout.finishRefresh(false);
                } else if(loadType == 2) {
                    refreshLayout.finishLoadMore(0);
                }
                // Shown for both failed refreshes and failed load-mores.
                showToast(result.message);
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        if (refreshLayout != null) {
            // Starts a refresh through the layout, which leads to the onRefresh listener and a
            // page 1 request.
            refreshLayout.autoRefresh();
        }
    }
}
