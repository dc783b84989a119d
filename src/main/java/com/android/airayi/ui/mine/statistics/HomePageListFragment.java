/*
 * Shows a paged, refreshable list of HomePageBean rows, drawn by OrderAdapter, for the staff
 * member held by the host CheckStaffActivity. Refresh and pull-up gestures call loadData, which
 * asks the activity's presenter for the current page. processResult then handles the
 * LOAD_EMPLOYEE_ORDER reply: it clears or extends the items list that the adapter reads, advances
 * page and stops whichever indicator is showing. Views exist only after onActivityCreated, and
 * refreshIfNeeded waits for them.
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
import com.android.airayi.ui.homepage.adapter.OrderAdapter;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class HomePageListFragment extends LazyLoadFragment {

    private ListView listView;
    private OrderAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * The same list object is passed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<HomePageBean> items = new ArrayList<>();
    private CheckStaffActivity activity;
    /**
     * Page to request next; 1 after a refresh, raised by one only when a successful reply has
     * data.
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
        // The cast ties this fragment to CheckStaffActivity, whose presenter and staff are needed
        // by loadData.
        activity = (CheckStaffActivity) getActivity();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new OrderAdapter(getActivity(), items,1);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The request reuses the current page, which already points past the last page
                // that returned data.
                loadingMore = true;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting page is what makes the reply clear the list instead of appending.
                page = 1;
                loadingMore = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // Fire-and-forget: nothing here waits for the data.
        activity.presenter.loadEmployeeOrder(page, activity.staff.UserId);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult result = getModelResult(msg);
        // Only this request code is handled; other messages pass through untouched, progress
        // dialog included.
        if (msg.what == RequestCodeH.LOAD_EMPLOYEE_ORDER) {
            hideProgressDialog();
            boolean isLoadMore;
            // The mode follows page, not the gesture flag: page 1 means a fresh list, anything
            // higher means append.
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
                // Scroll to the first row after a fresh load; a load-more keeps the current
                // position.
                if (!isLoadMore && items.size() > 0) {
                    listView.setSelection(0);
                }

                // If the page came back empty, page stays the same and the layout is told there is
                // no more data to pull.
                if (result.hasData()) {
                    page ++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // The list and page are kept on failure; only the message is shown.
                showToast(result.message);
            }

            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                // Passing the success flag lets the layout show a failed refresh.
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Guards calls made before initViews has set the layout.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
