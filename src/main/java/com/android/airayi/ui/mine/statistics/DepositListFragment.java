/*
 * Shows a paged, refreshable list of DepositBean rows for the staff member held by the host
 * CheckStaffActivity. A refresh or pull-up gesture calls loadData, which only asks the activity's
 * presenter for the current page. The reply later reaches processResult, which replaces or extends
 * the items list shared with the adapter, moves page forward and stops the refresh indicator.
 * refreshIfNeeded does nothing until onActivityCreated has built the views.
 */
package com.android.airayi.ui.mine.statistics;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.airayi.R;
import com.android.airayi.api.message.RequestCodeH;
import com.android.airayi.bean.json.DepositBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.homepage.LazyLoadFragment;
import com.android.airayi.ui.mine.wallet.DepositAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class DepositListFragment extends LazyLoadFragment {

    private ListView listView;
    private DepositAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
     * redraws the ListView.
     */
    private List<DepositBean> items = new ArrayList<>();
    private CheckStaffActivity activity;
    /**
     * Next page to request: it starts at 1, a refresh sets it back to 1, and it grows by one after
     * each successful reply that has data.
     */
    private int page = 1;
    /**
     * True while the pending request was started by pulling up to load more.
     */
    private boolean loadingMore = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.statistics_check_staff_list, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host is any other activity; presenter and staff are
        // read from it on every load.
        activity = (CheckStaffActivity) getActivity();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new DepositAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is not touched here, so the request asks for the page after the last one
                // that returned data.
                loadingMore = true;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes processResult replace the list rather than append to
                // it.
                page = 1;
                loadingMore = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // The result arrives asynchronously in processResult under LOAD_EMPLOYEE_COSTS.
        activity.presenter.loadEmployeeCosts(page, activity.staff.UserId);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult result = getModelResult(msg);
        if (msg.what == RequestCodeH.LOAD_EMPLOYEE_COSTS) {
            hideProgressDialog();
            boolean isLoadMore;
            // Replace or append is judged from page, not loadingMore: with page 1 the reply
            // replaces the rows, with page 3 it goes after them.
            if (page > 1) {
                isLoadMore = true;
            } else {
                isLoadMore = false;
            }

            if (result.isSuccess()) {
                if (!isLoadMore) {
                    items.clear();
                }

                items.addAll(result.data);
                adapter.notifyDataSetChanged();
                // Jump back to the top only after a first-page load, so appended rows do not move
                // the scroll position.
                if (!isLoadMore && items.size() > 0) {
                    listView.setSelection(0);
                }

                // Example: page 1 returns rows, so page becomes 2 for the next pull-up; an empty
                // reply leaves page as it is and turns off further loading.
                if (result.hasData()) {
                    page ++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // On failure the rows and page are kept as they were.
                showToast(result.message);
            }

            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Null until initViews has run, so an early call is skipped.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
