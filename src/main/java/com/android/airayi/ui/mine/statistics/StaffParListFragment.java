/*
 * Shows a paged, refreshable list of StaffAuntAndParBean rows, drawn by StaffAuntAdapter, for the
 * staff member held by the host CheckStaffActivity. Pull-down and pull-up gestures call loadData,
 * which asks the activity's presenter for results from loadEmployeeParent. The
 * LOAD_EMPLOYEE_PARENT reply is handled in processResult: it clears or extends the items list
 * shared with the adapter, moves page forward and closes the indicator. Until onActivityCreated
 * has built the views, refreshIfNeeded does nothing.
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

public class StaffParListFragment extends LazyLoadFragment {

    private ListView listView;
    private StaffAuntAdapter adapter;
    private AYRefreshLayout refreshLayout;
    /**
     * Passed by reference to the adapter, so it is only ever changed in place.
     */
    private List<StaffAuntAndParBean> items = new ArrayList<>();
    private CheckStaffActivity activity;
    /**
     * Page requested next: it begins at 1, a refresh resets it, and each successful reply with
     * data adds one.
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
        // Only a CheckStaffActivity host works here, since loadData reads its presenter and staff.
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
                // page is unchanged, so this requests the page following the last one that
                // returned data.
                loadingMore = true;
                loadData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting page makes processResult treat the reply as a fresh list.
                page = 1;
                loadingMore = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // The request is asynchronous; its result reaches processResult.
        activity.presenter.loadEmployeeParent(page, activity.staff.UserId);
    }

    @Override
    public void processResult(Message msg) {
        final ApiResult result = getModelResult(msg);
        // Messages with any other code are ignored.
        if (msg.what == RequestCodeH.LOAD_EMPLOYEE_PARENT) {
            hideProgressDialog();
            boolean isLoadMore;
            // The mode comes from page: at 1 the rows are replaced, above 1 the reply is appended
            // to them.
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
                // After a fresh list the view scrolls to the top; appends keep the current
                // position.
                if (!isLoadMore && items.size() > 0) {
                    listView.setSelection(0);
                }

                // With data, page moves on, e.g. from 1 to 2; an empty reply keeps page and
                // switches off load-more.
                if (result.hasData()) {
                    page ++;
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                // A failed reply keeps the current rows and page and shows the message.
                showToast(result.message);
            }

            // The indicator to end is judged from the gesture that started the request.
            if (loadingMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh(result.isSuccess());
            }
        }
    }

    @Override
    public void refreshIfNeeded() {
        // Skipped when called before initViews has set the layout.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }
}
