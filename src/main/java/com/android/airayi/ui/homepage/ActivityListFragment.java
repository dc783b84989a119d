/*
 * Shows a paged, pull-to-refresh list of HomePageBean items for the first tag in AppState.tags
 * whose apply type is 6, with a header grid built from that same tag. onActivityCreated finds the
 * tag first, then builds the views, then attaches the listeners. Both pull-to-refresh and
 * load-more go through loadData, which asks ContentApi for page pageNumber. processResult takes
 * the HOME_PAGE reply and replaces or extends items, depending on loadType. Tapping a row opens
 * ActivityDetailWebviewActivity with that item's id.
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
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.ContentApi;
import com.android.airayi.api.message.RequestCodeG;
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.system.AppState;
import com.android.airayi.ui.homepage.adapter.ActivityAdapter;
import com.android.airayi.ui.homepage.adapter.HeaderGridAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.android.airayi.ui.view.AYScrollGridView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 *
 */
public class ActivityListFragment extends LazyLoadFragment {

    private AYRefreshLayout refreshLayout;
    private ListView listView;
    private ActivityAdapter adapter;

    private AYScrollGridView gridView;
    private HeaderGridAdapter gridAdapter;
    private View headerView;

    /**
     * Backing list handed to ActivityAdapter in initViews. It is only cleared and appended in
     * place, so the adapter keeps reading the same list object.
     */
    private List<HomePageBean> items = new ArrayList<>();
    private ContentApi pageLoader;

    /**
     * Page number sent with the next request. A refresh resets it to 1, and it goes up by one only
     * when a reply holds at least one item. Example: a refresh gets page 1 with 10 items,
     * pageNumber becomes 2, and the next load-more asks for page 2.
     */
    private int pageNumber = 1;
    /**
     * pageNumber from before a refresh, put back when that refresh fails.
     */
    private int pageNumberBeforeRefresh = 1;
    /**
     * 1 while a pull-to-refresh is pending, 2 while a load-more is pending. processResult reads it
     * to choose between replacing and appending and to pick which indicator to stop.
     */
    private int loadType = 1;

    /**
     * Stays null when AppState.tags is null or empty or has no entry with apply type 6; loadData
     * then shows an empty list instead of sending a request.
     */
    private TagBean tag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hp_activity_list, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the first matching tag is kept; the break skips later entries with the same apply
        // type. This must run before initViews, because initHeader passes tag to
        // HeaderGridAdapter.
        if (AppState.tags != null && AppState.tags.size() != 0) {
            for (int i = 0; i < AppState.tags.size(); i ++) {
                int type = AppState.tags.get(i).getApplyType();
                if (type == 6) {
                    tag = AppState.tags.get(i);
                    break;
                }
            }
        }

        // Created before any listener exists, so a refresh they trigger always has a loader to
        // call.
        pageLoader = new ContentApi(uiHandler);
        // initViews has to come first, since initListeners attaches listeners to refreshLayout and
        // listView, which are assigned there.
        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With no tag or no resource on it, no request is sent, the list is emptied and the
     * indicator is stopped.
     */
    private void loadData() {
        if(tag == null || TextUtils.isEmpty(tag.getResource())) {
            items.clear();
            adapter.notifyDataSetChanged();
            // Any loadType other than 1 is treated as load-more when the indicator is stopped.
            if (loadType == 1) {
                refreshLayout.finishRefresh(true);
            } else {
                refreshLayout.finishLoadMore();
            }
        } else {
            // The request is asynchronous; items and pageNumber change only later, in
            // processResult.
            pageLoader.searchPaged(pageNumber, tag.getResource(), tag.getId());
        }
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new ActivityAdapter(getActivity(), items, 0);
        listView.setAdapter(adapter);

        initHeader();
        // The header takes up list position 0, so every row position reported to onItemClick is
        // shifted by the header count.
        listView.addHeaderView(headerView);

        refreshLayout = (AYRefreshLayout)findView(R.id.refreshLayout);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(AppState.appContext).inflate(R.layout.hp_activity_list_headerview, null);
        gridView = (AYScrollGridView) headerView.findViewById(R.id.activity_gridview);
        // tag may still be null here when no apply type 6 tag was found.
        gridAdapter = new HeaderGridAdapter(getActivity(), tag);
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
    }

    private void initListeners() {
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Saved so that a failed refresh can restore it. Example: at pageNumber 4 a
                // refresh fails, pageNumber goes back to 4, and load-more continues after the list
                // still on screen.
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
                // pageNumber is left unchanged because it already points to the page after the
                // last one loaded.
                loadType = 2;
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Example: with one header view, the first data row arrives as position 1 and maps
                // to items index 0.
                int commpensate = listView.getHeaderViewsCount();
                position = position - commpensate;
                // a click on the header view has no list item behind it
                if (position < 0) {
                    return;
                }

                HomePageBean bean = (HomePageBean) items.get(position);

                Intent intent = new Intent(getActivity(), ActivityDetailWebviewActivity.class);
                intent.putExtra("intent_activity_id_key", bean.getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void processResult(Message msg) {
        if(msg.what == RequestCodeG.HOME_PAGE) {
            // Unchecked casts: a HOME_PAGE message must carry an ApiResult whose data is a list of
            // HomePageBean.
            ApiResult<List> result = (ApiResult<List>)msg.obj;
            if(result.isSuccess()) {
                List<HomePageBean> dataList = (List) result.data;
                // An empty page leaves pageNumber unchanged, so another load-more would ask for
                // the same page again.
                if(dataList.size() != 0) {
                    pageNumber ++;
                }
                if (loadType == 1) {
                    items.clear();
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh(true);
                    if(items.size() != 0) {
                        // Jumps back to the top after a refresh; this is skipped when the refresh
                        // returned nothing.
                        listView.setSelection(0);
                    }
                } else if(loadType == 2) {
                    items.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    if(dataList == null || dataList.size() == 0) {
                        // An empty load-more page puts the layout into its no-more-data state.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            } else {
                if(loadType == 1) {
                    // items are not cleared on failure, so the old list stays on screen and
                    // matches the restored page number.
                    pageNumber = pageNumberBeforeRefresh;
                    refreshLayout.finishRefresh(false);
                } else if(loadType == 2) {
                    refreshLayout.finishLoadMore(0);
                }
                showToast(result.message);
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // refreshLayout is assigned only in initViews, so a call before onActivityCreated does
        // nothing.
        if (refreshLayout != null) {
            // Starts a refresh through the layout, which runs the onRefresh listener set in
            // initListeners.
            refreshLayout.autoRefresh();
        }
    }
}
