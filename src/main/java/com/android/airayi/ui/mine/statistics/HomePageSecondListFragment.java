/*
 * Shows a paged, refreshable list of HomePageBean rows, drawn by ActivityAdapter, for the staff
 * member held by the host CheckStaffActivity. Refresh and pull-up gestures set page and
 * loadingMore and then call loadData, which asks the activity's presenter for that page. The
 * LOAD_EMPLOYEE_ACTIVITY reply reaches processResult, which replaces or extends the items list
 * shared with the adapter, moves page on and stops the indicator that was started. refreshIfNeeded
 * has no effect until onActivityCreated has set up the views.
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
import com.android.airayi.bean.json.HomePageBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.homepage.LazyLoadFragment;
import com.android.airayi.ui.homepage.adapter.ActivityAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomePageSecondListFragment extends LazyLoadFragment {

    private ListView listView;
    private ActivityAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter; the adapter sees changes after notifyDataSetChanged.
     */
    private List<HomePageBean> items = new ArrayList<>();
    private CheckStaffActivity activity;
    /**
     * Page to ask for next: 1 at start and after a refresh, plus one after each successful reply
     * that has data.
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
        // The host must be CheckStaffActivity or the cast throws; its presenter and staff are read
        // on each load.
        activity = (CheckStaffActivity) getActivity();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new ActivityAdapter(getActivity(), items,2);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // page is left unchanged, so the page after the last one that returned data is
                // requested.
                loadingMore = true;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With page back at 1, processResult clears the rows before adding the reply.
                page = 1;
                loadingMore = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // Only sends the request; the outcome is delivered to processResult.
        activity.presenter.loadEmployeeActivity(page, activity.staff.UserId);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult result = getModelResult(msg);
        // Messages with any other code are ignored, and the progress dialog is left alone for
        // them.
        if (msg.what == RequestCodeH.LOAD_EMPLOYEE_ACTIVITY) {
            hideProgressDialog();
            boolean isLoadMore;
            // Trace: after a refresh page is 1, so the list is replaced; after that page is 2 and
            // the next reply is appended.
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
                // After a fresh load the list is scrolled to its top row; appended rows leave the
                // position alone.
                if (!isLoadMore && items.size() > 0) {
                    listView.setSelection(0);
                }

                // An empty page keeps page where it is and disables further load-more.
                if (result.hasData()) {
                    page ++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // Failure shows the message and keeps the current rows and page.
                showToast(result.message);
            }

            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                // The success flag tells the layout whether the refresh failed.
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Null before initViews, so early calls are skipped.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
