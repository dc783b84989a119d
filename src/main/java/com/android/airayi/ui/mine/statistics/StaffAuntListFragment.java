/*
 * Shows a paged, refreshable list of StaffAuntAndParBean rows, drawn by StaffAuntAdapter, for the
 * staff member held by the host CheckStaffActivity. The refresh layout's gestures call loadData,
 * which asks the activity's presenter for the current page of results from loadEmployeeNannies.
 * processResult receives the LOAD_EMPLOYEE_NANNIES reply, replaces or extends the items list
 * shared with the adapter, moves page forward and stops the indicator. refreshIfNeeded works only
 * once onActivityCreated has built the views.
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
import com.android.airayi.bean.json.StaffAuntAndParBean;
import com.android.airayi.model.ApiResult;
import com.android.airayi.ui.homepage.LazyLoadFragment;
import com.android.airayi.ui.view.AYRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class StaffAuntListFragment extends LazyLoadFragment {

    private ListView listView;
    private StaffAuntAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * The adapter reads this exact list, so it is cleared and filled in place.
     */
    private List<StaffAuntAndParBean> items = new ArrayList<>();
    private CheckStaffActivity activity;
    /**
     * Next page to fetch; set to 1 by a refresh and raised by one after each successful reply that
     * has data.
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
        // The cast requires CheckStaffActivity as host; loadData relies on its presenter and
        // staff.
        activity = (CheckStaffActivity) getActivity();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findView(R.id.list);
        adapter = new StaffAuntAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = (AYRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The current page, already moved past the last page that had data, is the one
                // requested.
                loadingMore = true;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Back to page 1 so the reply replaces the rows.
                page = 1;
                loadingMore = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // Asynchronous; processResult receives the outcome.
        activity.presenter.loadEmployeeNannies(page, activity.staff.UserId);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult result = getModelResult(msg);
        // Other request codes fall through with no effect.
        if (msg.what == RequestCodeH.LOAD_EMPLOYEE_NANNIES) {
            hideProgressDialog();
            boolean isLoadMore;
            // Append or replace follows page: page 1 rebuilds the list, page 2 or more adds the
            // reply after the existing rows.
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
                // The view returns to the first row only after a rebuild of the list.
                if (!isLoadMore && items.size() > 0) {
                    listView.setSelection(0);
                }

                // Example: the second page returns rows, so page becomes 3; an empty reply leaves
                // page alone and stops further load-more.
                if (result.hasData()) {
                    page ++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // On failure, rows and page stay as they were.
                showToast(result.message);
            }

            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                // The success flag lets the layout mark a refresh as failed.
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Null until initViews has run.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
